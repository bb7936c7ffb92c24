/*
 * Fans one event out to a fixed list of listeners in list order, logging any Exception a listener
 * throws and then moving on to the next.
 */
package io.milemex.mediastorage.spi.event;

import com.google.common.collect.ImmutableList;

import io.atworkcommons.logging.Loggers;

import java.util.List;
import java.util.function.Consumer;

public final class MediaListenerStream implements MediaListener {

	private List<MediaListener> listeners;

	public MediaListenerStream(List<MediaListener> listeners) {
		super();
		// Snapshots the list, so later changes to the caller's list are ignored. Guava's copyOf
		// throws on null elements.
		this.listeners = ImmutableList.copyOf(listeners);
	}

	@Override
	public void onEvent(MediaEvent anEvent) {
		listeners.forEach(trigger(anEvent));
	}

	private Consumer<MediaListener> trigger(MediaEvent event) {
		return listener -> {
			try {
				listener.onEvent(event);
			} catch (final Exception e) {
				Loggers.me().error(listener.getClass(), "fire event error.", e);
			}
		};
	}

}
