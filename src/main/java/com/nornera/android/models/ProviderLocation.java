/*
 * Holds the state of one location source: which provider it is, a timestamp, whether it is ready
 * and active, and an update time. setActive and setReady together keep the rule that an active
 * provider is always ready.
 */
package com.nornera.android.models;

import java.io.Serializable;

public class ProviderLocation implements Serializable {

	public static enum Provider {
		WIFI,
		GPS,
		NETWORK,
		GEOCODE,
		DEAD_RECKONING,
		NORNERA_LOCATION,
		NORNERA_SERVICE
	}

	private Provider provider;
	private long     timestamp;
	private boolean  active;
	private String   tag;
	private boolean  ready;
	private long     updatedAt;

	public ProviderLocation(Provider provider) {
		setProvider(provider);
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Activating also marks the provider ready, while deactivating leaves ready unchanged. The
	 * chain stops after one step because setReady(true) does not touch active.
	 */
	public void setActive(boolean active) {
		this.active = active;
		if (this.active) {
			setReady(true);
		}
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Marking the provider not ready also deactivates it, so active never stays true while ready
	 * is false.
	 */
	public void setReady(boolean ready) {
		this.ready = ready;
		if (!this.ready) {
			setActive(false);
		}
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	@Override
	public int hashCode() {
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false; updatedAt is not
		// hashed, matching equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + (ready ? 1231 : 1237);
		result = prime * result + (active ? 1231 : 1237);
		result = prime * result + ((tag == null) ? 0 : tag.hashCode());
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		result = prime * result + ((provider == null) ? 0 : provider.hashCode());
		return result;
	}

	/**
	 * Two instances that differ only in updatedAt are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ProviderLocation other = (ProviderLocation) obj;
		if (ready != other.ready) {
			return false;
		}
		if (active != other.active) {
			return false;
		}
		if (tag == null) {
			if (other.tag != null) {
				return false;
			}
		} else if (!tag.equals(other.tag)) {
			return false;
		}
		if (timestamp != other.timestamp) {
			return false;
		}
		if (provider != other.provider) {
			return false;
		}
		return true;
	}
}
