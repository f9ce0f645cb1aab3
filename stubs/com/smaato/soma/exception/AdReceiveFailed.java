// Stand-in for the Smaato ad SDK's checked exception of an ad listener.
package com.smaato.soma.exception;

public class AdReceiveFailed extends Exception {
}
