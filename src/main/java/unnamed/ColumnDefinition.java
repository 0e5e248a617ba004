/*
 * Builds SQL column definition text for table creation. Each static factory sets the name and type
 * and stores finished text from one of three private builders, so the definition is fixed at
 * creation. Only the enabled flag can change afterwards, through a setter that returns the
 * instance for chaining. The private constructor means instances come only from the factories, and
 * names and default values are inserted as given, without quoting.
 */
package unnamed;

public class ColumnDefinition {
    private String name;
    private String type;
    /**
     * Starts false from every factory; only setEnabled changes it.
     */
    private boolean enabled;
    /**
     * The full text for a column list, such as "age INTEGER".
     */
    private String definition;
    
    private ColumnDefinition() {
    }
    
    public String getName() {
        return name;
    }
    
    public String getDefinition() {
        return definition;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Returns this so the call can be chained onto a factory.
     */
    public ColumnDefinition setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
    
    /**
     * A plain column is just the name, a space and the type, with no constraints.
     */
    private static String buildColumnDef(String name, String type) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(' ').append(type);
        return sb.toString();
    }
    
    /**
     * ("id", "INTEGER", true) gives "id INTEGER PRIMARY KEY AUTOINCREMENT"; with false the
     * AUTOINCREMENT is dropped.
     */
    private static String buildPrimaryKeyDef(String name, String type, boolean autoIncrement) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(' ').append(type);
        if (autoIncrement) {
            sb.append(" PRIMARY KEY AUTOINCREMENT");
        } else {
            sb.append(" PRIMARY KEY");
        }
        return sb.toString();
    }
    
    /**
     * DEFAULT is written only inside the NOT NULL branch, so a default passed with notnull false
     * is ignored. Tracing ("n", "INTEGER", true, true, "0") gives "n INTEGER UNIQUE NOT NULL
     * DEFAULT 0", with two spaces before DEFAULT.
     */
    private static String buildColumnSpec(String name, String type, boolean unique, boolean notnull, String dfltValue) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(' ').append(type);
        if (unique) {
            sb.append(" UNIQUE");
        }
        if (notnull) {
            sb.append(" NOT NULL ");
            if (dfltValue != null) {
                sb.append(" DEFAULT ");
                sb.append(dfltValue);
            }
        }
        return sb.toString();
    }

    public static ColumnDefinition integerColumn(String name) {
        ColumnDefinition columnDef = new ColumnDefinition();
        columnDef.name = name;
        columnDef.type = "INTEGER";
        columnDef.definition = buildColumnDef(name, columnDef.type);
        return columnDef;
    }
    
    public static ColumnDefinition integerColumnWithDefault(String name, boolean unique, boolean notnull, int dfltValue) {
        ColumnDefinition columnDef = new ColumnDefinition();
        columnDef.name = name;
        columnDef.type = "INTEGER";
        // The int is turned into text here, so -1 becomes "-1"; it only reaches the definition
        // when notnull is true.
        columnDef.definition = buildColumnSpec(name, columnDef.type, unique, notnull, "" + dfltValue);
        return columnDef;
    }
    
    public static ColumnDefinition integerColumnWithFlags(String name, boolean unique, boolean notnull) {
        ColumnDefinition columnDef = new ColumnDefinition();
        columnDef.name = name;
        columnDef.type = "INTEGER";
        // A null default means no DEFAULT clause, even when notnull is set.
        columnDef.definition = buildColumnSpec(name, columnDef.type, unique, notnull, null);
        return columnDef;
    }
    
    public static ColumnDefinition integerPrimaryKey(String name, boolean autoIncrement) {
        ColumnDefinition columnDef = new ColumnDefinition();
        columnDef.name = name;
        columnDef.type = "INTEGER";
        // AUTOINCREMENT is appended only when autoIncrement is true.
        columnDef.definition = buildPrimaryKeyDef(name, columnDef.type, autoIncrement);
        return columnDef;
    }

    public static ColumnDefinition textColumn(String name) {
        ColumnDefinition columnDef = new ColumnDefinition();
        columnDef.name = name;
        columnDef.type = "TEXT";
        columnDef.definition = buildColumnDef(name, columnDef.type);
        return columnDef;
    }

    public static ColumnDefinition textColumnWithFlags(String name, boolean unique, boolean notnull) {
        ColumnDefinition columnDef = new ColumnDefinition();
        columnDef.name = name;
        columnDef.type = "TEXT";
        // Same flag handling as the integer variant, with no default value.
        columnDef.definition = buildColumnSpec(name, columnDef.type, unique, notnull, null);
        return columnDef;
    }

    // TEXT primary key without autoincrement
    public static ColumnDefinition textColumnPlain(String name) {
        ColumnDefinition columnDef = new ColumnDefinition();
        columnDef.name = name;
        columnDef.type = "TEXT";
        columnDef.definition = buildPrimaryKeyDef(name, columnDef.type, false);
        return columnDef;
    }
}
