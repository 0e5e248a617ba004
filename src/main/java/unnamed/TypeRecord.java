/*
 * A record of an integer type fixed at construction plus the inherited url string; ContentTypeDao
 * writes and reads it through the t and content columns.
 */
package unnamed;

public class TypeRecord extends ShareLinkInfo {
	private long id;

	private int type;

	public TypeRecord(int type) {
		this.type =type;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	/**
	 * Prints the type and the url joined by a comma, for example "3,<url>".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getType());
		builder.append(",");
		builder.append(getUrl());
		return builder.toString();
	}

}
