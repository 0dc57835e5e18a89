package com.bravitor.clientUpdate;

/**
 * 更新信息: version, description, download url and whether the update is forced.
 */
public class UpdateInfo {
	private String version;
	private String description;
	private String url;
	/**
	 * Held as the text that was set; nothing in this class parses it into a boolean.
	 */
	private String forceUpdate;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
