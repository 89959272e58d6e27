package com.talviria.root;

import java.io.DataOutputStream;
import java.io.File;
import java.util.List;

public class Root {
	/**
	 * root状态
	 */
	private enum ROOTSTATE{
		UNKNOWN,
		ENABLE,
		DISABLE
	}
	private static ROOTSTATE STATE = ROOTSTATE.UNKNOWN;
	/**
	 * check if this system is rooted
	 */
	public static boolean isRoot() {
		
		if (STATE == ROOTSTATE.ENABLE) {
			return true;
		}
		else if (STATE == ROOTSTATE.DISABLE) {
			return false;
		}

		// Without a cached state, the device counts as rooted when an su binary exists at one of
		// these fixed paths.
		String[] locations = { "/system/bin/su", "/system/xbin/su",
				"/system/sbin/su", "/sbin/su", "/vendor/bin/su" };
		for (String location : locations) {
			if (new File(location).exists()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes the command and then exit to a su shell, and blocks until the shell ends. True means
	 * no exception was thrown; the command's exit status is not checked.
	 */
	public static boolean runCmdAsRoot(String cmd) {
		boolean bool = false;
		Process process = null;
		DataOutputStream dataoutputstream = null;
		try {
			process = new ProcessBuilder("su").redirectErrorStream(true).start();
			dataoutputstream = new DataOutputStream(process.getOutputStream());
										
			dataoutputstream.writeBytes(cmd+"\n");
			dataoutputstream.writeBytes("exit\n");
			dataoutputstream.flush();
			// The shell's output and errors are read to the end, so that it never blocks on a full pipe.
			byte[] buf = new byte[1024];
			while (process.getInputStream().read(buf) != -1) {
			}
			process.waitFor();
			bool = true;
			return bool;
		} catch (Exception e) {
			e.printStackTrace();
			return bool;
		} finally {
			try {
				if (dataoutputstream != null) {
					dataoutputstream.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 以root的权限来执行cmd命令
	 * @param cmds：命令list
	 */
	public static boolean runCmdAsRoot(List<String> cmds) {
		boolean bool = false;
		Process process = null;
		DataOutputStream dataoutputstream = null;
		try {
			process = new ProcessBuilder("su").redirectErrorStream(true).start();
			dataoutputstream = new DataOutputStream(process.getOutputStream());
			// All commands run in order in one su session; an empty list sends only exit.
			for (String cmd : cmds) 				
				dataoutputstream.writeBytes(cmd+"\n");
			dataoutputstream.writeBytes("exit\n");
			dataoutputstream.flush();
			// The shell's output and errors are read to the end, so that it never blocks on a full pipe.
			byte[] buf = new byte[1024];
			while (process.getInputStream().read(buf) != -1) {
			}
			process.waitFor();
			bool = true;
			return bool;
		} catch (Exception e) {
			e.printStackTrace();
			return bool;
		} finally {
			try {
				if (dataoutputstream != null) {
					dataoutputstream.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
	}
	

}
