/*
 * Holds one AdWallConfig per ad-wall provider, filled by Gson from a JSON object whose keys are
 * set in each @SerializedName; InitClientInfo receives it under the "adv" key. A provider key
 * missing from the JSON leaves its field null, so any getter here can return null.
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

public class Adwalls {

	@SerializedName("yjf")
	private AdWallConfig yjf;

	@SerializedName("wanpu")
	private AdWallConfig wanpu;

	/**
	 * The JSON key is "midi" while the field is miidi; parsing depends only on the annotation, so
	 * renaming the field is harmless but changing the key string stops the value from being read.
	 */
	@SerializedName("midi")
	private AdWallConfig miidi;

	@SerializedName("dianle")
	private AdWallConfig dianle;

	@SerializedName("appjoy")
	private AdWallConfig appjoy;

	@SerializedName("domob_banner")
	private AdWallConfig domobBanner;

	@SerializedName("inmobi_banner")
	private AdWallConfig inmobiBanner;
	
	@SerializedName("dianjin")
	private AdWallConfig dianjin;
	
	public AdWallConfig getYjf() {
		return yjf;
	}

	public void setYjf(AdWallConfig yjf) {
		this.yjf = yjf;
	}

	public AdWallConfig getDomobBanner() {
		return domobBanner;
	}

	public void setDomobBanner(AdWallConfig domobBanner) {
		this.domobBanner = domobBanner;
	}

	public AdWallConfig getInmobiBanner() {
		return inmobiBanner;
	}

	public void setInmobiBanner(AdWallConfig inmobiBanner) {
		this.inmobiBanner = inmobiBanner;
	}

	public AdWallConfig getDianjin() {
		return dianjin;
	}

	public void setDianjin(AdWallConfig dianjin) {
		this.dianjin = dianjin;
	}

	public AdWallConfig getWanpu() {
		return wanpu;
	}

	public void setWanpu(AdWallConfig wanpu) {
		this.wanpu = wanpu;
	}

	public AdWallConfig getMiidi() {
		return miidi;
	}

	public void setMiidi(AdWallConfig miidi) {
		this.miidi = miidi;
	}

	public AdWallConfig getDianle() {
		return dianle;
	}

	public void setDianle(AdWallConfig dianle) {
		this.dianle = dianle;
	}

	public AdWallConfig getAppjoy() {
		return appjoy;
	}

	public void setAppjoy(AdWallConfig appjoy) {
		this.appjoy = appjoy;
	}

}
