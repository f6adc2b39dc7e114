package com.lorrazo.testutil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/** Tests of the app's start: the stub server is up before the Application starts, its data fresh. */
public abstract class StubTest {
	protected static StubServer stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = TestUtil.startStub();
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	/** After each test, so that the next test's app, started before any @Before, finds fresh data. */
	@After
	public void reloadStub() throws Exception {
		stub.reload();
	}
}
