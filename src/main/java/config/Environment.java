package config;

/**
 * Where the reward servers run: LOCAL for this machine, where cookies go unsecured over plain http.
 */
public enum Environment {
    LOCAL,
    REMOTE
}
