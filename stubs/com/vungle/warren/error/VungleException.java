// Stand-in for the Vungle SDK's VungleException: the error passed to Vungle callbacks.
package com.vungle.warren.error;

/**
 * Carries no error code, unlike Vungle's, which offers getExceptionCode().
 */
public class VungleException extends Exception {

    private static final long serialVersionUID = 1L;
}
