/*
 * A timed event record whose recordTime, type and count travel as one comma-joined url string,
 * while the pkg, tTime and ltms values are stored in separate columns by TimeEventDao.
 */
package unnamed;

public class TimedRecord extends ShareLinkInfo {

	private long id;

	private long recordTime;

	private String pkg;

	private long count;

	private int type;

	private long tTime;

	private long ltms;

	public void setId(long id) {
		this.id = id;
	}

	public long getTTime() {
		return tTime;
	}

	public void setTTime(long tTime) {
		this.tTime = tTime;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	/**
	 * Accepts exactly three parts, for example "1000,2,7"; any other count is ignored. A parse
	 * error partway through keeps the fields already set.
	 */
	@Override
	public void setUrl(String url) {
		if (url == null) {
			return;
		}
		String[] us = url.split(",");
		if (us.length != 3) {
			return;
		}
		try {
			recordTime = Long.parseLong(us[0]);
			type = Integer.parseInt(us[1]);
			count = Long.parseLong(us[2]);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Mirrors setUrl, so getUrl after setUrl("1000,2,7") returns "1000,2,7".
	 */
	@Override
	public String getUrl() {
		return recordTime +","+type+","+count;
	}

	public long getLtms() {
		return ltms;
	}

	public void setLtms(long ltms) {
		this.ltms = ltms;
	}

	@Override
	public String toString() {
		return getPkg() +","+getUrl();
	}
}
