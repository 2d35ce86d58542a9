package com.torbera.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps a list of ChangeListeners and passes each event on to every one of them.
 */
public class ChangeListenerHelper {

	public void addChangeListener(ChangeListener l) {
		listeners_.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners_.remove(l);
	}

	public void stateChanged(ChangeEvent e) {
		for (Iterator i = listeners_.iterator(); i.hasNext(); )
			((ChangeListener) i.next()).stateChanged(e);
	}

	protected List listeners_ = new ArrayList();
}
