package com.symevan;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@EnableAsync(proxyTargetClass = true)
@EnableRetry(proxyTargetClass = true)
public class SymevanApplication {

	public static void main(String[] args) {
		SpringApplication.run(SymevanApplication.class, args);
	}

}
