/*
 * Raises Tomcat's request body limits through a connector customizer applied when the embedded
 * server is built.
 */
package com.symevan.utils;

import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ServerConfig {
    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> tomcatCustomizer(){
        return factory -> factory.addConnectorCustomizers(connector -> {
            // 200000000 bytes, about 190.7 MiB, for parsed form and multipart POST bodies.
            connector.setMaxPostSize(200000000);
            connector.setMaxSavePostSize(200000000);

        });
    }
}
