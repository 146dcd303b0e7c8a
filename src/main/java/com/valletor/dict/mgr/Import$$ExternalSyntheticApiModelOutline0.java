/*
 * Declares an empty public final class with no fields or methods.
 */
package com.valletor.dict.mgr;

public final class Import$$ExternalSyntheticApiModelOutline0 {
}
