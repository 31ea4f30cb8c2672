package com.obratix.bi.job;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.File;

/**
 * Runs one job: java -Dproperties.file=conf/<job>.properties com.obratix.bi.job.Runner <Proc class>.
 * Creates the Proc and calls init, run and quit.
 */
public class Runner {

	public static void main(String[] args) {
		int code;
		try {
			code = run(args);
		} catch (Throwable e) {
			e.printStackTrace();
			code = 1;
		}
		System.exit(code);
	}

	/** 0 when the job ran; otherwise a one-line reason on stderr and a non-zero code. */
	static int run(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: Runner <Proc class name> (with -Dproperties.file=<file>)");
			return 2;
		}
		String file = System.getProperty("properties.file");
		if (file == null || !new File(file).isFile()) {
			System.err.println("properties file not found: " + file + " (set -Dproperties.file=<file>)");
			return 1;
		}
		// Loaded before the Proc class, whose static initializers read the settings.
		PropertiesUtils.properties.size();
		Class<?> procClass;
		try {
			procClass = Class.forName(args[0]);
		} catch (ClassNotFoundException e) {
			System.err.println("unknown job class: " + args[0]);
			return 1;
		}
		if (!ProcImpl.class.isAssignableFrom(procClass)) {
			System.err.println("not a job class (no ProcImpl): " + args[0]);
			return 1;
		}
		ProcImpl proc = (ProcImpl) procClass.getDeclaredConstructor().newInstance();
		proc.init();
		proc.run();
		proc.quit();
		return 0;
	}
}
