/*
 * Starts an embedded core service from positional arguments or a property map and shuts it down.
 * start(String[]) maps the arguments to properties and hands them to start(Map), which builds the
 * platform, H2 database and SQL persistence layers, sets up logging in the system directory, logs
 * in and starts the transfers service. The resulting service is kept for getCoreService and for
 * stop.
 */
package com.eldanex.desktop.shared;

import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPlatformService;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.TransfersService;
import com.eldanex.base.util.GenericPlatformService;
import com.eldanex.core.persistence.IPersistenceService;
import com.eldanex.core.service.EldanexService;
import com.eldanex.core.service.IService;
import com.eldanex.persistence.sql.service.SQLService;
import com.eldanex.providers.h2.H2Provider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class HttpServer {
	private IService service;
	private final Object monitor=new Object();

	public void start(String[] args) throws Exception{
		
		
		Map<String,String> props=new HashMap<>();
		// args[0] is not read; positions 1 to 6 are required, so fewer than seven arguments throw
		// ArrayIndexOutOfBoundsException.
		props.put(IPreferences.INSTALLTYPE, args[1]);
		
		props.put("PCFILE", args[2]);
		props.put(INetwork.HTTPPORT, args[3]);
		props.put(IPreferences.DOWNLOADPATH, args[4]);
		props.put(IPreferences.SYSTEMPATH, args[5]);
		props.put(IPreferences.INSTALLDIR, args[6]);
		
		this.start(props);
	}
	
	public void start(Map<String,String> props) throws Exception{
		
		
		// A missing SYSTEMPATH or DOWNLOADPATH gives null here, and the File constructor throws
		// NullPointerException.
		File systemDir=new File(props.get(IPreferences.SYSTEMPATH));
		File dataDir=new File(props.get(IPreferences.DOWNLOADPATH));
		
		IPlatformService platformService=new GenericPlatformService(systemDir, dataDir);
		
		IDatabaseService dbs=new H2Provider();
		
		IPersistenceService persistenceService=new SQLService(dbs);
		
		EldanexService eldanexService=new EldanexService(persistenceService,platformService);
		
		
		LogService.setLogger(systemDir, "eldanex", IEldanex.defaultLevel);
		
		eldanexService.login(props);
		
		service=eldanexService.getService();
		
		// The transfers service starts only after login has returned without throwing.
		TransfersService.getInstance().init(100);
		TransfersService.getInstance().start();
		
		
		
		LogService.log("started embedded server with props:"+props, Level.WARNING);
		
		
	}

	/**
	 * Always ends the JVM, even when logout fails or start never ran, unless eldanex.testMode is
	 * set to a non-blank value, which lets tests keep running.
	 */
	public void stop(){
		try{
			
			LogService.log("stopped embedded server",Level.WARNING);
			// The log line comes first so it is written even when logout throws.
			service.logout();
			
		}catch(Throwable x){
			
			String testMode=System.getProperty("eldanex.testMode");
			if(testMode!=null && !testMode.trim().isEmpty()) {
				return;
			}
			
			System.exit(0);
			
		}
		
		String testMode=System.getProperty("eldanex.testMode");
		if(testMode!=null && !testMode.trim().isEmpty()) {
			return;
		}
		
		System.exit(0);
		
	}

	public IService getCoreService(){
		return service;
	}
}
