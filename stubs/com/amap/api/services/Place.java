// Stand-in data for AMap's search servers (not reachable): the places that the geocode, input-tip and location
// stand-ins answer from.
package com.amap.api.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Place {
    public final String name, district, address, province = "广东省", city = "深圳市";
    public final double lat, lon;

    private Place(String name, String district, String address, double lat, double lon) {
        this.name = name;
        this.district = district;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
    }

    public static final List<Place> ALL = Arrays.asList(
            new Place("深圳北站", "龙华区", "民治街道致远中路28号", 22.609496, 114.029305),
            new Place("深圳站", "罗湖区", "建设路1003号", 22.531997, 114.117800),
            new Place("市民中心", "福田区", "福中三路市民中心", 22.543560, 114.057960),
            new Place("莲花山公园", "福田区", "红荔路6030号", 22.553730, 114.056430),
            new Place("会展中心", "福田区", "福华三路111号", 22.532570, 114.055530),
            new Place("华强北步行街", "福田区", "华强北路", 22.544860, 114.085380),
            new Place("东门步行街", "罗湖区", "东门中路", 22.546620, 114.120080),
            new Place("世界之窗", "南山区", "深南大道9037号", 22.536380, 113.973570),
            new Place("欢乐谷", "南山区", "侨城西街18号", 22.540370, 113.980610),
            new Place("深圳大学", "南山区", "南海大道3688号", 22.534080, 113.935870),
            new Place("深圳湾公园", "南山区", "滨海大道深圳湾段", 22.517150, 113.952690),
            new Place("宝安国际机场", "宝安区", "机场道1011号", 22.639300, 113.811900),
            new Place("大梅沙海滨公园", "盐田区", "盐梅路9号", 22.595120, 114.305250));

    /** Metres between two points (flat-earth approximation, good at city scale). */
    public double distanceTo(double lat, double lon) {
        double dLat = Math.toRadians(lat - this.lat);
        double dLon = Math.toRadians(lon - this.lon) * Math.cos(Math.toRadians((lat + this.lat) / 2));
        return 6371000 * Math.hypot(dLat, dLon);
    }

    /** Places within 50 km of the point, nearest first. */
    public static List<Place> near(final double lat, final double lon) {
        List<Place> near = new ArrayList<>();
        for (Place p : ALL) if (p.distanceTo(lat, lon) < 50000) near.add(p);
        Collections.sort(near, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(a.distanceTo(lat, lon), b.distanceTo(lat, lon));
            }
        });
        return near;
    }
}
