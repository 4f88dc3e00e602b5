package model;

import java.io.Serializable;

/**
 * Handed to MainActivity with the WeChat pay answer.
 */
public final class PayResult implements Serializable {
}
