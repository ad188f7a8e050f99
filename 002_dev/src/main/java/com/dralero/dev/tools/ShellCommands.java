/*
 * Runs a command by starting a fixed executable, feeding it the command and an exit line on
 * standard input, and collecting standard output and standard error as strings.
 * runCommandWithTimeout is the hub: with no timeout it reads both streams on the calling thread
 * and then waits, and otherwise a StreamCollector thread does that while the caller polls. Results
 * come back as a two-element array, stdout then stderr, or null when the executable is absent or
 * I/O fails.
 */
package com.dralero.dev.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

class ShellCommands {

    /**
     * Lines are joined with newlines and the trailing one is dropped, so lines "a" and "b" give
     * "a\nb". No output gives null, while a single empty line gives an empty string.
     */
    private static String[] readBothStreams(DataInputStream stdout, DataInputStream stderr) {
        String str;
        String[] re = new String[2];
        StringBuilder sb = new StringBuilder();
        try {
            while ((str = stdout.readLine()) != null) {
                sb.append(str).append("\n");
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
                re[0] = sb.toString();
            } else {
                re[0] = null;
            }
            sb = new StringBuilder();
            while ((str = stderr.readLine()) != null) {
                sb.append(str).append("\n");
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
                re[1] = sb.toString();
            } else {
                re[1] = null;
            }
            return re;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Process startProcess(String command) throws IOException {
        DataOutputStream out = null;
        // Returns null when the file is missing or not executable, and callers pass that on as a
        // null result.
        File f = new File("/system/bin/ctsu");
        if (f.exists() && f.canExecute()) {
            Process process = Runtime.getRuntime().exec("/system/bin/ctsu");
            out = new DataOutputStream(process.getOutputStream());
            out.writeBytes(command + "\n");
            // The exit line and closing the stream end the input, so the started process can
            // finish after running the command.
            out.writeBytes("exit\n");
            out.flush();
            out.close();
            return process;
        } else {
            return null;
        }
    }

    public static boolean executeSucceeds(String cmd) {
        return executeSucceedsWithin(cmd, 0);
    }

    public static boolean executeSucceedsWithin(String cmd, long timeOut) {
        String[] ret = runCommandWithTimeout(cmd, timeOut);
        // Success depends only on an empty standard error, not on exit status. A command that
        // exits nonzero but writes nothing to stderr counts as success, and one that warns on
        // stderr counts as failure.
        if (ret != null && ret.length == 2) {
            return ret[1] == null;
        }

        return false;
    }

    public static String[] runCommand(String command) {
        return runCommandWithTimeout(command, 0);
    }

    public static String[] runCommandWithTimeout(String command, long timeout) {
        System.out.println("cmd " + command);
        DataInputStream stderr = null, stdout = null;
        Process process = null;
        try {
            process = startProcess(command);
            if (process == null) {
                return null;
            }

            stdout = new DataInputStream(process.getInputStream());
            stderr = new DataInputStream(process.getErrorStream());

            // A timeout of 0 or less means waiting with no limit.
            if (timeout > 0) {
                StreamCollector sc = new StreamCollector(process, timeout);
                sc.setStdout(stdout);
                sc.setStderr(stderr);
                sc.start();
                return sc.awaitResult();
            } else {
                // Read before waiting, or a child filling the pipe blocks and never exits.
                String[] re = readBothStreams(stdout, stderr);
                process.waitFor();
                return re;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class StreamCollector extends Thread {

        private DataInputStream stdout, stderr;
        private Process process;
        private long startTime, timeoutMillis;
        // result is set by the listener thread, volatile is needed to make sure
        // that main thread sees its value
        private volatile String result[];

        public StreamCollector(Process process, long timeoutMillis) {
            this.process = process;
            this.timeoutMillis = timeoutMillis;
            // Set before start(), so awaitResult never measures from 0.
            this.startTime = System.currentTimeMillis();
        }

        public void setStdout(DataInputStream stdout) {
            this.stdout = stdout;
        }

        public void setStderr(DataInputStream stderr) {
            this.stderr = stderr;
        }

        /**
         * Polls every millisecond. Once more than timeoutMillis has passed since construction, it
         * interrupts the collector and returns null, so a late result is discarded.
         */
        public String[] awaitResult() {
            while (result == null) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (System.currentTimeMillis() - startTime > timeoutMillis) {
                    this.interrupt();
                    return null;
                }
            }
            return result;
        }

        @Override
        public void run() {
            try {
                String[] re = readBothStreams(stdout, stderr);
                process.waitFor();
                // Assigned only after waitFor returns, so a non-null result means the process has
                // exited.
                result = re;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
