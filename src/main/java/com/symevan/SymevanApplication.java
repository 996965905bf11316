package com.symevan;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SymevanApplication {

	public static void main(String[] args) {
		SpringApplication.run(SymevanApplication.class, args);
	}

}
