/*
 * Relaunches the desktop executable from the configured install directory through cmd.exe, after a
 * five-echo local ping that acts as a short pause.
 */
package com.mimetra.crane.context;

import java.io.File;
import java.io.IOException;

public class BootStrapper {
    public static void boot() {
        String path = ApplicationContext.Instance().CurrentConfig().getInstallPath();
        try {
            Runtime.getRuntime().exec("cmd.exe /c ping 127.0.0.1 -n 5 & start 药品（疫苗）电子监管系统.exe", null, new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
