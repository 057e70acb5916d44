package com.fr.general.process;

/**
 * Runs a command of the local system.
 */
public interface LocalCommandExecutorService {

    /**
     * Runs the command and waits for it at most timeout milliseconds.
     *
     * @param cmds    the command and its arguments
     * @param timeout longest wait in milliseconds
     * @return exit code (-1 when it did not finish) and standard output
     */
    ExecuteResult executeCommand(String[] cmds, long timeout);
}
