/*
 * Starts NetworkScanner in a new JVM with this JVM's java binary and class path, the given folder
 * as working directory, and returns its exit code and merged stdout and stderr.
 */
package net.gardevex;

import java.io.IOException;
import java.nio.file.Path;

/** Runs the program as a user starts it, java -jar Neb.jar [hostscan], in the given folder. */
final class Cli {

	final int exitCode;
	final String output;

	private Cli(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	static Cli run(Path dir, String... args) throws IOException, InterruptedException {
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		String[] command = new String[4 + args.length];
		command[0] = java;
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = NetworkScanner.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe.
		String output = new String(process.getInputStream().readAllBytes());
		return new Cli(process.waitFor(), output);
	}
}
