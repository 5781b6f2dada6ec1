/*
 * Version string and download URL that getApkPackage uses to decide whether to update.
 */
package com.norvivik.qimi;

import java.io.Serializable;

public class VersionDto implements Serializable{
	private static final long serialVersionUID = 1L;
	public String version;
	public String url;
}
