/*
 * Reports whether feature modules are on and maps module name strings to ModuleId values. There
 * are two separate checks. The static isEnabled consults moduleStates only when
 * moduleFilterEnabled is set. The instance method isModuleEnabled, which the scanners call,
 * returns true for every module.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public class ModuleManager {

    public static class ModuleState {
        ModuleId moduleId;
        String moduleName;
        boolean enabled;
    }

    public enum ModuleId {
        MODULE_ID_INVALID,
        MODULE_ID_TRASH,
        MODULE_ID_AD,
        MODULE_ID_ANTI_SPAM,
        MODULE_ID_PROCESS_MGR,
        MODULE_ID_BOOT_MGR,
    }

    // 全局开关
    public static boolean moduleFilterEnabled = false;

    /**
     * Consulted only when moduleFilterEnabled is true; a module missing from the map then counts
     * as disabled.
     */
    public static HashMap<ModuleId, ModuleState> moduleStates = new HashMap<ModuleId, ModuleState>();

    public static boolean isEnabled(ModuleId moduleId) {
        if (!moduleFilterEnabled) {
            return true;
        }

        ModuleState state = moduleStates.get(moduleId);
        if (state == null) {
            return false;
        }

        return state.enabled;
    }

    /**
     * Whether the cleaning engine holds a licence for the module. No licence is held here, so the
     * check refuses and the engine's callers take their failure path.
     */
    public static boolean isLicensed(ModuleId moduleId) {
        return false;
    }

    private Context context;

    private static volatile ModuleManager instance = null;

    private ModuleManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field builds one instance; the context passed in later
     * calls is ignored.
     */
    public static ModuleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isModuleEnabled(ModuleId moduleId) {
        return true;
    }

    /**
     * Several names share one id: four antispam names, apptrash and largedirs for trash, and two
     * whitelists for process management. Any other name, including null, gives MODULE_ID_INVALID.
     */
    public static ModuleId parseModuleId(String moduleName) {
        if ("ad".equals(moduleName)) {
            return ModuleId.MODULE_ID_AD;
        }
        if ("antispam_keywords".equals(moduleName)) {
            return ModuleId.MODULE_ID_ANTI_SPAM;
        }
        if ("antispam_phonelabel".equals(moduleName)) {
            return ModuleId.MODULE_ID_ANTI_SPAM;
        }
        if ("classified_public_phone".equals(moduleName)) {
            return ModuleId.MODULE_ID_ANTI_SPAM;
        }
        if ("antispam_phonelocation".equals(moduleName)) {
            return ModuleId.MODULE_ID_ANTI_SPAM;
        }
        if ("apptrash".equals(moduleName)) {
            return ModuleId.MODULE_ID_TRASH;
        }
        if ("largedirs".equals(moduleName)) {
            return ModuleId.MODULE_ID_TRASH;
        }
        if ("process_whitelist".equals(moduleName)) {
            return ModuleId.MODULE_ID_PROCESS_MGR;
        }
        if ("system_whitelist".equals(moduleName)) {
            return ModuleId.MODULE_ID_PROCESS_MGR;
        }
        if ("boot_whitelist".equals(moduleName)) {
            return ModuleId.MODULE_ID_BOOT_MGR;
        }

        return ModuleId.MODULE_ID_INVALID;
    }
}
