package com.fendatec.Visio.Xml;

import java.awt.Dialog;

/**
 * 监视转换线程，转换结束（成功或失败）后关闭进度对话框。
 */
public class MonitorThrd extends Thread {
    private Dialog processDlg;
    private VisioXMLParser parser;

    public MonitorThrd(Dialog dlg, VisioXMLParser p) {
        processDlg = dlg;
        parser = p;
        setDaemon(true);
    }

    public void run() {
        try {
            while (parser.isAlive()) {
                sleep(50);
            }
            // the dialog may be shown after the parser ended: keep hiding it until the caller stops this thread
            while (true) {
                if (processDlg.isVisible()) {
                    processDlg.setVisible(false);
                }
                sleep(50);
            }
        } catch (InterruptedException e) {
        }
    }
}
