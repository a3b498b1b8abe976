/*
 * On an SD card mount broadcast, reads a command from fsreset.txt at the mounted path, hands it to
 * RemoteCommandParser, and deletes the file.
 */
package com.telteno.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.core.RemoteCommandParser;

/**
 * Runs a command read from fsreset.txt on a mounted SD card and deletes the file afterwards.
 */
public class OnSdCardMountedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's data path is the mount point; if the file is missing or unreadable nothing
        // happens.
        File srvPath = new File(intent.getData().getPath(), "fsreset.txt");
        srvPath.getPath();
        if (!(srvPath.exists() && srvPath.canRead())) {
            return;
        }

        FileInputStream inStream = null;
        // A single read of at most 100 bytes: longer content is cut off, and shorter content
        // leaves zero bytes that trim() strips before parsing.
        byte[] buffer = new byte[100];
        try {
            inStream = new FileInputStream(srvPath);
            if (inStream.read(buffer) != -1) {
                String command = new String(buffer);
                RemoteCommandParser.parseCommand(context, command.trim(), 3);
            }
        } catch(Exception e) {
            e.getMessage();
            e.printStackTrace();
        } finally {
            if(inStream != null) {
                try {
                    inStream.close();
                } catch(IOException e) {
                    e.getMessage();
                }
            }
            // Deleted in finally, so the file is removed whether parsing succeeded or threw.
            srvPath.delete();
        }
    }
}
