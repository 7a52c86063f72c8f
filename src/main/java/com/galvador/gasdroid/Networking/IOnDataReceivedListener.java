package com.galvador.gasdroid.Networking;

/**
 * Interfejs nasłuchu zdarzenia otrzymania danych.
 *
 */
public interface IOnDataReceivedListener
{
    void onDataReceive(String data);

    void onDataReceiveFail(String error);
}
