/*
 * Exercises the crash path. The installed default uncaught-exception handler writes a report to
 * CrashReporter.stackTraceFile, and the next launch shows a dialog, posts the report to error.php
 * and removes the file. crash() builds an exception with a chosen number of identical synthetic
 * frames, so the stored stack line's length and cut-off can be predicted. crashAndRead() calls the
 * handler directly and returns the report's lines.
 */
package com.dalvaren.web.Common;

import com.dalvaren.web.BTCall.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrashReporterTest extends AppTestBase {
	private static RuntimeException crash(int frames) {
		RuntimeException e = new RuntimeException("boom");
		StackTraceElement[] trace = new StackTraceElement[frames];
		for (int j = 0; j < frames; j++)
			trace[j] = new StackTraceElement("Frame" + j, "method_with_a_long_name_to_fill_the_chunk", "Frame" + j + ".java", 100);
		e.setStackTrace(trace);
		return e;
	}

	private static List<String> crashAndRead(RuntimeException e) throws Exception {
		// Calls whichever default handler is installed at that moment, which is why each test
		// launches the main screen first.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		return Files.readAllLines(new File(CrashReporter.stackTraceFile).toPath());
	}

	@Test
	public void crashIsStoredThenReportedOnTheNextStart() throws Exception {
		// The upload's fields are read back from what the server prints, so it is started before
		// anything crashes.
		startServer();
		launchMain();
		List<String> report = crashAndRead(new RuntimeException("outer", crash(2)));
		assertEquals("java.lang.RuntimeException:outer", report.get(2));
		assertEquals("java.lang.RuntimeException:boom", report.get(4));
		assertEquals(",Frame0:100.method_with_a_long_name_to_fill_the_chunk,Frame1:100.method_with_a_long_name_to_fill_the_chunk", report.get(5));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures printed output; the finally block restores System.out even when an assertion
		// fails.
		System.setOut(new PrintStream(printed, true));
		try {
			launchMain();
			assertEquals("Exception handled!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// Polls up to 100 times 50 ms (5 s) for the STACK2 field, allowing the upload to
			// finish after launchMain returns.
			for (int i = 0; i < 100 && !printed.toString().contains("error.php STACK2="); i++)
				Thread.sleep(50);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("error.php REASON=java.lang.RuntimeException:outer"));
		// Once reported, the stored crash file is deleted.
		assertFalse(new File(CrashReporter.stackTraceFile).exists());
	}

	@Test
	public void stackTraceKeepsAtMostFourChunks() throws Exception {
		launchMain();
		// Lines of about 52 characters: five to a chunk, so four chunks hold the first twenty frames.
		String stack = crashAndRead(crash(30)).get(3);
		// Frame19 kept and Frame20 dropped means exactly twenty of the thirty frames survive.
		assertTrue(stack.contains("Frame19:"));
		assertFalse(stack.contains("Frame20:"));
	}

	@Test
	public void nativeFrameWithoutFileIsStored() throws Exception {
		launchMain();
		RuntimeException e = new RuntimeException("native");
		// A native frame has a null file name and line -2; the stored entry still has the usual
		// Class:line.method form.
		e.setStackTrace(new StackTraceElement[] { new StackTraceElement("java.lang.Object", "wait", null, -2) });
		assertEquals(",java.lang.Object:-2.wait", crashAndRead(e).get(3));
	}

	@Test
	public void md5IsPaddedToThirtyTwoDigits() {
		// The expected digest starts with "00", so it only matches if leading zero digits are
		// kept.
		assertEquals("006f52e9102a8d3be2fe5614f42ba989", License.md5("168"));
	}
}
