/*
 * Update reply parsed by getApkPackage: a status code, a message and the version data.
 */
package com.norvivik.qimi;

import java.io.Serializable;

public class UpdataDto implements Serializable{
	private static final long serialVersionUID = 1L;
	public int code;
	public String msg;
	public VersionDto data;
}
