package unnamed;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * Installs an apk without the installer screen, through "pm install" run as root (su). Used when
 * the user granted root and turned auto install on. The result code is 1 (INSTALL_SUCCEEDED) on
 * success and -110 (INSTALL_FAILED_INTERNAL_ERROR) otherwise, also when pm does not answer in time.
 */
public class SilentInstaller {

    private String apkPath;
    /** 0 leaves the location to the apk; 1 internal (-f), 2 external (-s). */
    private int installLocation;
    private boolean success;
    private int resultCode = -110;

    public SilentInstaller(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setInstallLocation(int installLocation) {
        this.installLocation = installLocation;
    }

    /** Runs the install and waits for it at most timeoutMillis. */
    public void install(long timeoutMillis) {
        String command = "pm install -r" + (installLocation == 1 ? " -f" : installLocation == 2 ? " -s" : "")
                + " \"" + apkPath + "\"\n";
        final Process[] process = new Process[1];
        final String[] answer = new String[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    process[0] = new ProcessBuilder("su").redirectErrorStream(true).start();
                    DataOutputStream out = new DataOutputStream(process[0].getOutputStream());
                    out.writeBytes(command);
                    out.writeBytes("exit\n");
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(process[0].getInputStream()));
                    StringBuilder text = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        text.append(line).append('\n');
                    }
                    process[0].waitFor();
                    answer[0] = text.toString();
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    if (process[0] != null) {
                        process[0].destroy();
                    }
                }
            }
        });
        worker.start();
        try {
            worker.join(timeoutMillis);
        } catch (InterruptedException e) {
            Logger.logException(e);
        }
        if (worker.isAlive()) {
            if (process[0] != null) {
                process[0].destroy();
            }
            return;
        }
        String text = answer[0];
        if (text != null && text.contains("Success")) {
            success = true;
            resultCode = 1;
        } else {
            Logger.logInfo("silent install of " + apkPath + " failed: " + text);
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public int getResultCode() {
        return resultCode;
    }
}
