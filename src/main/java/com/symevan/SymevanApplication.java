/*
 * Starts the Spring Boot application with async execution, retry and scheduling switched on, each
 * using class-based proxies so beans without interfaces can still be intercepted.
 */
package com.symevan;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableAsync(proxyTargetClass = true)
@EnableRetry(proxyTargetClass = true)
@EnableScheduling
public class SymevanApplication {

	public static void main(String[] args) {
		SpringApplication.run(SymevanApplication.class, args);
	}

}
