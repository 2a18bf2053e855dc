/*
 * Declares one callback that hands a single boolean value to its implementer.
 */
package com.mivonia.professionalFrench.ui.video;

public interface DataTransfer {
    void setvalues(boolean valuemsg);
}
