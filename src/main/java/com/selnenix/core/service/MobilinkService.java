package com.selnenix.core.service;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client of the SMS gateway. Each message is posted on a background thread; the future answers
 * true when the gateway accepted it (a 2xx answer) and false when it refused it or could not be
 * reached.
 */
public class MobilinkService {

  private static final String URL = "https://sms-gateway.example/api/v1/sms";

  /**
   * Cached pool: one thread per concurrent message, reused when idle. Daemon threads never keep
   * the JVM alive, so sends still pending at exit are dropped.
   */
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
    Thread thread = new Thread(runnable, "mobilink-sms");
    thread.setDaemon(true);
    return thread;
  });

  /**
   * Shared by all background sends of this instance.
   */
  private final RestTemplate restTemplate = new RestTemplate();

  public Future<Boolean> sendSMS(String phone, String message) {
    return EXECUTOR.submit(() -> {
      Map<String, String> body = new LinkedHashMap<>();
      body.put("phone", phone);
      body.put("message", message);
      HttpHeaders headers = new HttpHeaders();
      headers.setContentType(MediaType.APPLICATION_JSON);
      try {
        ResponseEntity<String> response = restTemplate.postForEntity(URL,
            new HttpEntity<>(new Gson().toJson(body), headers), String.class);
        return response.getStatusCode().is2xxSuccessful();
      } catch (RestClientException e) {
        return false;
      }
    });
  }
}
