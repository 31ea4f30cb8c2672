/*
 * Starts the Spring Boot application, whose auto-configuration and component scanning cover this
 * package and the packages below it.
 */
package com.obratix.bi.getuserlist;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class GetUserListApplication {

    public static void main(String[] args) {
        SpringApplication.run(GetUserListApplication.class, args);
    }
}
