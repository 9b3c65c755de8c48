package com.smart.freecall.domain;

/**
 * "result" / "setup_data" 的内容, 结构同 ResultInfo
 */
public class ResultBean extends ResultInfo {

	private static final long serialVersionUID = -8342106592170418266L;

}
