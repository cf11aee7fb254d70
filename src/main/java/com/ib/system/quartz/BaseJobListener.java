/*
 * Quartz job listener that records each job run as a JobHistory row. jobToBeExecuted creates the
 * record with the trigger name, job name and fire time, persists it and stores it in the execution
 * context. jobWasExecuted then reads it back from that same context, fills in end time, status,
 * comment and description from the job's BaseJobResult or exception, and merges it. The second
 * callback therefore depends on the first having run for the same context. A BaseException from
 * the database is logged, not rethrown.
 */
package com.ib.system.quartz;

import com.ib.system.SysConstants;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.JobHistory;
import com.ib.system.exceptions.BaseException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseJobListener implements JobListener{

	private static final Logger LOGGER = LoggerFactory.getLogger(BaseJobListener.class);
	
	private final String listenerName;
	
 	
	public BaseJobListener(String listenerName) {
		this.listenerName = listenerName;
	}

	@Override
    public String getName() {
        return listenerName;
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
    	// не използва се
    }
    
    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
        LOGGER.debug("Before executing context:{}", context);
		JobHistory jobHistory = new JobHistory();
		context.put(JobHistory.class, jobHistory); // за всяко изпълнение отделно - задачите може да вървят едновременно
		jobHistory.setTrigKeyName(context.getTrigger().getKey().getName());
		jobHistory.setJobKeyName(context.getJobDetail().getKey().getName());
		jobHistory.setStartTime(context.getFireTime());
		try {
			JPA.getUtil().runInTransaction(() -> JPA.getUtil().getEntityManager().persist(jobHistory));
		} catch (BaseException e) {
			LOGGER.error(e.getMessage(), e);
		}
    }
    
    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        LOGGER.debug("Before executing context:{}, jobException", context);
    	// The job's result is cast to BaseJobResult. When it is null, comment and description stay
    	// null, and status also stays null unless an exception occurred.
    	BaseJobResult result = (BaseJobResult)context.getResult();
    	JobHistory jobHistory = (JobHistory) context.get(JobHistory.class);
    	String comment = null;
    	String description = null;
    	Integer status = null;

        if (jobException != null) {
        	
    		try {
    			StringWriter sw = new StringWriter();
    			PrintWriter pw = new PrintWriter(sw);
    			// The full stack trace is stored as text. If rendering it fails, the exception's
    			// toString is stored instead.
    			jobException.printStackTrace(pw);
    			jobHistory.setException(sw.toString());
    			pw.close();
    		} catch(Exception e) {
    			jobHistory.setException(jobException.toString());
    			LOGGER.error("StackTrace to String ERROR!!!", e);
    		}
    		
    		// On an exception the status is always set to error, whatever the result reports. In
    		// that case the result supplies only the comment and description.
    		status = SysConstants.CODE_ZNACHENIE_JOB_STATUS_ERROR;
    		if(result != null) {
				comment = result.getComment();
    			// Descriptions longer than 970 characters are cut to 970 and suffixed with "..
    			// Please see log file". For example, a 1200-character text becomes 970 + 22 = 992
    			// characters.
    			if((result.getDescription().length()) > 970) {
	    			description = result.getDescription().substring(0, 970) + "..";					
	    			description = description+" Please see log file";
    			}
    			else {
	    			description = result.getDescription();					
    			}
    		}

        } 
        else {
        	if(result != null) {
        		// Without an exception the status comes from the job's own result.
        		status = result.getStatus();
				comment = result.getComment();
        		if((result.getDescription().length())>970) {		        		
	    			description = result.getDescription().substring(0, 970) + "..";
	    			description = description+" Please see log file";					
	    			
	    		}else {
	    			description = result.getDescription();	    			
	    		}
    		}
        }
        jobHistory.setEndTime(new Date());        
        jobHistory.setStatus(status);
		jobHistory.setComment(comment);
		jobHistory.setDescription(description);
		try {
			// merge updates the row persisted in jobToBeExecuted, using the instance kept in the
			// context.
			JPA.getUtil().runInTransaction(() -> JPA.getUtil().getEntityManager().merge(jobHistory));
		} catch (BaseException e) {
			LOGGER.error(e.getMessage(), e);
		}
    }
    

}
