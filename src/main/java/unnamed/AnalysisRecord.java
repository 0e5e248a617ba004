/*
 * Holds a package statistics row. Its count fields are packed into the url string as
 * "recordTime,type,duration,count", and PkgEventDao stores that string in its content column.
 */
package unnamed;

public class AnalysisRecord extends ShareLinkInfo {
	private String pkg;

	private long id;

	private int type;

	private long recordTime;

	private long count;

	private long duration;

	private long lastTimeMs;

	public String getPkg() {
		return pkg;
	}

	/**
	 * Serializes the four packed fields in a fixed order. For example, recordTime 1000, type 2,
	 * duration 30 and count 5 give "1000,2,30,5". setUrl reads the same order back.
	 */
	@Override
	public String getUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(recordTime).append(",");
		sb.append(type).append(",");
		sb.append(duration).append(",");
		sb.append(count);
		return sb.toString();
	}

	/**
	 * Ignores empty input and anything with fewer than four comma-separated parts. If a later part
	 * fails to parse, fields parsed before it keep their new values and the error is only logged.
	 */
	@Override
	public void setUrl(String url) {
		if (StringUtils2.isEmpty(url)) {
			return;
		}
		String[] us = url.split(",");
		if (us == null || us.length < 4) {
			return;
		}

		try {
			this.recordTime = Long.parseLong(us[0]);
			type = Integer.parseInt(us[1]);
			duration = Long.parseLong(us[2]);
			if (us.length > 3) {
				count = Long.parseLong(us[3]);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public long getLastTimeMs() {
		return lastTimeMs;
	}

	public void setLastTimeMs(long lastTimeMs) {
		this.lastTimeMs = lastTimeMs;
	}

	/**
	 * Prints name, timestamp, pkg, the packed url string and lastTimeMs, joined by commas, so the
	 * output has eight comma-separated parts.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getName());
		builder.append(",");
		builder.append(getTimestamp());
		builder.append(",");
		builder.append(getPkg());
		builder.append(",");
		builder.append(getUrl());
		builder.append(",");
		builder.append(getLastTimeMs());
		return builder.toString();
	}
}
