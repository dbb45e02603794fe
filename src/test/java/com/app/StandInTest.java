package com.app;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandInServer;

/** A test class that runs the app against the servers' stand-in, started for the class. */
public abstract class StandInTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}
}
