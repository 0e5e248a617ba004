/*
 * Lists the known table names and maps a name to its handler; only apptrash and largedirs have
 * one, and any other name, null included, yields null.
 */
package unnamed;

public class DbTableRegistry {
	
	public static final String[] TABLE_NAMES = {
		"ad",
		"apptrash",
		"antispam_phonelabel",
		"antispam_keywords",
		"classified_public_phone",
		"antispam_phonelocation",
		"largedirs",
		"process_whitelist",
		"system_whitelist",
		"boot_whitelist",
		"antispam_nbc"
	};
	
	public static TrashModule getTableHandler(String tableName) {
		if ("apptrash".equals(tableName)) {
			return new AppTrashModule();
		}
		if ("largedirs".equals(tableName)) {
			return new LargeDirsModule();
		}
		return null;
	}

}
