package com.galvador.gasdroid.Service;

import java.util.Date;

/**
 * One GPS point handed out by GPSService.
 */
public class GPXPoint
{
    public double latitude;
    public double longitude;
    public double elevation;
    public Date timestamp;

    public GPXPoint()
    {
    }
}
