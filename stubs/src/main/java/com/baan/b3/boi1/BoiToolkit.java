// Stand-in for the BOI toolkit: backend connections and user sessions, on the in-memory ERP
// systems (InMemoryErp).
package com.baan.b3.boi1;

public class BoiToolkit {

	private static final BoiToolkit DEFAULT = new BoiToolkit();

	public static BoiToolkit getDefaultToolkit() {
		return DEFAULT;
	}

	/** A connection to the ERP system of the bus component; fails when there is none. */
	public IBackend createBackend(String busComponent) throws BoiException {
		final InMemoryErp erp = InMemoryErp.get(busComponent);
		return new IBackend() {
			public long ping() throws BoiException {
				long start = System.currentTimeMillis();
				InMemoryErp.get(erp.getBusComponent());
				return System.currentTimeMillis() - start;
			}

			public void close() {
			}
		};
	}

	public IUserInfo createUserInfo() {
		return new IUserInfo() {
			private String username;
			private String password;

			public void setUsername(String username) {
				this.username = username;
			}

			public void setPassword(String password) {
				this.password = password;
			}

			public String getUsername() {
				return username;
			}

			public String getPassword() {
				return password;
			}
		};
	}

	public IUserSession createUserSession(final IUserInfo userInfo) {
		return new IUserSession() {
			public IUserInfo getUserInfo() {
				return userInfo;
			}
		};
	}
}
