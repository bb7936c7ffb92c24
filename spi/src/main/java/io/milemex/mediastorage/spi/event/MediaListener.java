/*
 * Callback that receives each MediaEvent as it is fired.
 */
package io.milemex.mediastorage.spi.event;

public interface MediaListener {

	void onEvent(MediaEvent anEvent);

}
