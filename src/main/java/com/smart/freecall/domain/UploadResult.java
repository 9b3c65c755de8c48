/*
 * Response whose "upload" object is read into an UploadModel, next to the fields of Resp.
 */
package com.smart.freecall.domain;

import com.google.gson.annotations.SerializedName;

public class UploadResult extends Resp {

	@SerializedName("upload")
	private UploadModel upload;

	public UploadModel getUpload() {
		return upload;
	}

	public void setUpload(UploadModel upload) {
		this.upload = upload;
	}

	
}
