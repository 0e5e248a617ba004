package unnamed;

/**
 * A row of the update_settings table of the settings database: an app's update setting, with the
 * same columns as the market database's UpdateSettingRow.
 */
public class AppRow extends UpdateSettingRow {
}
