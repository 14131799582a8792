package com.solviro.reader.net;

/**
 * The default Retrofit service type handed out by ServiceHelper. No request is declared on it yet.
 */
public interface BaseApiService {
}
