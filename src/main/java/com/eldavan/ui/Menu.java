/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package com.eldavan.ui;

public interface Menu {
}
