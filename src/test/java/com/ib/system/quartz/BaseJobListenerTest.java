/*
 * Runs three jobs once in an in-memory Quartz scheduler with BaseJobListener attached and checks
 * the JOB_HISTORY rows the listener writes. One job sets a warning result, one sets a result and
 * then throws, and one sets no result. Jobs run on Quartz threads, so the test polls the table
 * every 100 ms for up to 20 seconds until three finished rows appear, then shuts the scheduler
 * down and checks every row.
 */
package com.ib.system.quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.SysConstants;
import com.ib.system.TestDb;
import com.ib.system.utils.SearchUtils;

import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/** Quartz в паметта с BaseJobListener: всяко изпълнение оставя ред в JOB_HISTORY. */
class BaseJobListenerTest {

	/** Трите задачи вървят едновременно: всяка чака, докато и трите са започнали. */
	static final CountDownLatch STARTED = new CountDownLatch(3);

	/**
	 * Each job counts down and then waits up to five seconds for the other two; if they never
	 * arrive, the wait times out and the job continues anyway. An interrupt is re-flagged on the
	 * thread instead of being swallowed.
	 */
	static void together() {
		STARTED.countDown();
		try {
			STARTED.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static class OkJob implements Job {
		@Override
		public void execute(JobExecutionContext context) {
			together();
			// The 1000-character description is stored shortened: 970 characters plus a fixed
			// suffix, as the final assertion shows.
			context.setResult(new BaseJobResult(SysConstants.CODE_ZNACHENIE_JOB_STATUS_WARN, "ok", "x".repeat(1000)));
		}
	}

	public static class FailJob implements Job {
		@Override
		public void execute(JobExecutionContext context) throws JobExecutionException {
			together();
			// The result says OK, but the thrown exception makes the listener record an error
			// status while keeping the comment and description.
			context.setResult(new BaseJobResult(SysConstants.CODE_ZNACHENIE_JOB_STATUS_OK, "fail", "опит"));
			throw new JobExecutionException("тестова грешка");
		}
	}

	public static class EmptyJob implements Job {
		@Override
		public void execute(JobExecutionContext context) {
			together(); // без резултат
		}
	}

	/** Стартира и основния unit в main нишката, преди работната нишка на Quartz да го ползва. */
	@BeforeAll
	@AfterAll
	static void cleanUp() throws Exception {
		// Runs before and after all tests and removes only rows whose job names start with job,
		// the prefix given in history().
		TestDb.exec("delete from JOB_HISTORY where JOB_KEY_NAME like 'job%'");
	}

	@Test
	void history() throws Exception {
		Properties props = new Properties();
		props.put("org.quartz.scheduler.instanceName", "history");
		// Three threads match the latch count of three; with fewer threads, a waiting job would
		// hold a thread until its timeout.
		props.put("org.quartz.threadPool.threadCount", "3");
		props.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		props.put("org.quartz.scheduler.skipUpdateCheck", "true");
		Scheduler scheduler = new StdSchedulerFactory(props).getScheduler();
		scheduler.getListenerManager().addJobListener(new BaseJobListener("history"));
		List<Object[]> rows;
		try {
			for (Class<? extends Job> job : List.of(OkJob.class, FailJob.class, EmptyJob.class)) {
				// Job and trigger names share the class simple name, so the check below cuts the
				// three-character prefix job and expects trigger plus the rest.
				scheduler.scheduleJob(JobBuilder.newJob(job).withIdentity("job" + job.getSimpleName()).build(),
					TriggerBuilder.newTrigger().withIdentity("trigger" + job.getSimpleName()).startNow().build());
			}
			scheduler.start();
			String sql = "select JOB_KEY_NAME, TRIG_KEY_NAME, STATUS, COMMENT, DESCRIPTION, EXCEPTION, START_TIME, END_TIME"
				+ " from JOB_HISTORY where JOB_KEY_NAME like 'job%' and END_TIME is not null order by JOB_KEY_NAME";
			long until = System.currentTimeMillis() + 20000;
			do {
				Thread.sleep(100);
				rows = TestDb.rows(sql);
			} while (rows.size() < 3 && System.currentTimeMillis() < until);
		} finally {
			// shutdown(true) waits for running jobs before the test reads the final rows.
			scheduler.shutdown(true);
		}
		assertEquals(3, rows.size());
		for (Object[] r : rows) {
			assertEquals("trigger" + ((String) r[0]).substring(3), r[1]);
			assertFalse(((Date) r[6]).after((Date) r[7]));
		}

		// Ordering by JOB_KEY_NAME gives jobEmptyJob, jobFailJob, jobOkJob, so the rows are taken
		// by index.
		Object[] empty = rows.get(0);
		assertNull(empty[2]);
		assertNull(empty[3]);
		assertNull(empty[5]);

		Object[] fail = rows.get(1);
		assertEquals(SysConstants.CODE_ZNACHENIE_JOB_STATUS_ERROR, SearchUtils.asInteger(fail[2]));
		assertEquals("fail", fail[3]);
		assertEquals("опит", fail[4]);
		assertTrue(((String) fail[5]).contains("тестова грешка"));

		Object[] ok = rows.get(2);
		assertEquals(SysConstants.CODE_ZNACHENIE_JOB_STATUS_WARN, SearchUtils.asInteger(ok[2]));
		assertEquals("ok", ok[3]);
		// 970 kept characters plus the suffix replace the original 1000.
		assertEquals("x".repeat(970) + ".. Please see log file", ok[4]);
		assertNull(ok[5]);
	}
}
