/*
 * Jackson-bound reply to a speed test setup request. It holds a token string and a nested
 * configuration with the data host, port and URI, the duration and timeout, and the buffer sizing
 * values. Callers read each value through a getter. Properties the class does not know are
 * ignored, and every field is annotated as required.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Lets a server reply carry extra properties without the binding failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendSpeedTestConfigResponse extends BackendBaseResponse {

	@JsonProperty(required=true)
	private final String speedDataToken = null;

	@JsonProperty(required=true)
	private final BackendSpeedTestConfig speedTestConfig = null;

	/**
	 * Use only for Jackson (JSON binder).
	 */
	private BackendSpeedTestConfigResponse() {
		// The base fields start null, and the two fields of this class are filled by field binding
		// after construction.
		super(null, null, null);
	}

	public String getSpeedDataToken() {
		return speedDataToken;
	}

	public BackendSpeedTestConfig getSpeedTestConfig() {
		return speedTestConfig;
	}


	/**
	 * Nested configuration that only Jackson can build, through the private constructor. After
	 * binding, its values can only be read.
	 */
	public static class BackendSpeedTestConfig {

		@JsonProperty(required=true)
		private final int duration;

		@JsonProperty(required=true)
		private final String dataHost = null;

		@JsonProperty(required=true)
		private final int dataPort;

		@JsonProperty(required=true)
		private final String dataUri = null;

		@JsonProperty(required=true)
		private final int timeout;

		/**
		 * Stays the raw JSON string, so a caller must parse it before applying it as a socket
		 * option.
		 */
		@JsonProperty(required=true)
		private final String useNoDelay = null; // use tcp no delay option

		@JsonProperty(required=true)
		private final int initialBufferSize;

		@JsonProperty(required=true)
		private final int minBufferSize;

		@JsonProperty(required=true)
		private final int maxBufferSize;

		@JsonProperty(required=true)
		private final int readWaitTarget;

		@JsonProperty(required=true)
		private final double readWaitTargetRange;

        @JsonProperty(required = true)
		private final double bufferStep;

		/**
		 * Use only for Jackson (JSON binder).
		 */
		private BackendSpeedTestConfig() {
			// These zeroes only satisfy the rule for final fields, and binding replaces them with
			// the JSON values.
			duration = 0;
			dataPort = 0;
			timeout = 0;
			initialBufferSize = 0;
			minBufferSize = 0;
			maxBufferSize = 0;
			readWaitTarget = 0;
			readWaitTargetRange = 0;
			bufferStep = 0;
		}

		public int getDuration() {
			return duration;
		}

		public String getDataHost() {
			return dataHost;
		}

		public int getDataPort() {
			return dataPort;
		}

		public String getDataUri() {
			return dataUri;
		}

		public int getTimeout() {
			return timeout;
		}

		public String getUseNoDelay() {
			return useNoDelay;
		}

		public int getInitialBufferSize() {
			return initialBufferSize;
		}

		public int getMinBufferSize() {
			return minBufferSize;
		}

		public int getMaxBufferSize() {
			return maxBufferSize;
		}

		public int getReadWaitTarget() {
			return readWaitTarget;
		}

		public double getReadWaitTargetRange() {
			return readWaitTargetRange;
		}

        public double getBufferStep() {
            return bufferStep;
        }
    }
}
