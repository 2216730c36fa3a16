package com.weldania.fi.server;

import static com.weldania.fi.server.MopsiStore.array;
import static com.weldania.fi.server.MopsiStore.distance;
import static com.weldania.fi.server.MopsiStore.integer;
import static com.weldania.fi.server.MopsiStore.lng;
import static com.weldania.fi.server.MopsiStore.map;
import static com.weldania.fi.server.MopsiStore.now;
import static com.weldania.fi.server.MopsiStore.num;
import static com.weldania.fi.server.MopsiStore.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the server's place data, seeded from data.json: named places (reverse geocoding
 * to the nearest one), services with their ratings, and bus stops and lines with departures
 * computed from each line's first and last departure and interval.
 */
class MopsiPlaces {
	private static final double BUS_METERS = 1000;

	static class Place {
		int id;
		String name, address, description;
		double lat, lon;
		Map<Integer, Integer> votes = new HashMap<Integer, Integer>();
	}

	static class Line {
		String line, destination;
		List<Place> stops = new ArrayList<Place>();
		int[] minutes;
		int first, last, every;
	}

	private final List<Place> places = new ArrayList<Place>();
	final Map<Integer, Place> services = new LinkedHashMap<Integer, Place>();
	private final Map<String, Place> stops = new LinkedHashMap<String, Place>();
	private final List<Line> lines = new ArrayList<Line>();

	MopsiPlaces(JsonObject data) {
		for (JsonElement e : array(data, "places")) {
			places.add(place(e.getAsJsonObject()));
		}
		for (JsonElement e : array(data, "services")) {
			Place s = place(e.getAsJsonObject());
			JsonObject ratings = e.getAsJsonObject().getAsJsonObject("ratings");
			if (ratings != null) {
				for (Map.Entry<String, JsonElement> r : ratings.entrySet()) {
					s.votes.put(Integer.parseInt(r.getKey()), r.getValue().getAsInt());
				}
			}
			services.put(s.id, s);
		}
		for (JsonElement e : array(data, "busStops")) {
			stops.put(str(e.getAsJsonObject(), "id"), place(e.getAsJsonObject()));
		}
		for (JsonElement e : array(data, "busLines")) {
			JsonObject o = e.getAsJsonObject();
			Line l = new Line();
			l.line = str(o, "line");
			l.destination = str(o, "destination");
			for (JsonElement s : array(o, "stops")) {
				l.stops.add(stops.get(s.getAsString()));
			}
			JsonArray m = array(o, "minutes");
			l.minutes = new int[m.size()];
			for (int i = 0; i < m.size(); i++) {
				l.minutes[i] = m.get(i).getAsInt();
			}
			l.first = minutes(str(o, "first"));
			l.last = minutes(str(o, "last"));
			l.every = Math.max(1, integer(o, "every", 60));
			lines.add(l);
		}
	}

	/** The address of the nearest named place. */
	String address(double lat, double lon) {
		Place best = null;
		for (Place p : places) {
			if (best == null || distance(lat, lon, p.lat, p.lon) < distance(lat, lon, best.lat, best.lon)) {
				best = p;
			}
		}
		return best != null ? best.address : String.format(Locale.US, "%.5f, %.5f", lat, lon);
	}

	private double average(Place s) {
		double sum = 0;
		for (int vote : s.votes.values()) {
			sum += vote;
		}
		return s.votes.isEmpty() ? 0 : sum / s.votes.size();
	}

	/** Stores the vote of a known user (1-5, one per user) and returns the average. */
	Map<String, Object> rateService(JsonObject q, boolean knownUser) {
		Place s = services.get(integer(q, "serv_id", -1));
		if (s == null || !knownUser) {
			return map("status", "FAIL");
		}
		s.votes.put(integer(q, "user_id", -1), Math.max(1, Math.min(5, integer(q, "rating", 0))));
		return map("status", "OK", "rating", average(s));
	}

	/** A search or recommendation item for the service. */
	Map<String, Object> serviceItem(Place s, String base) {
		return map("id", s.id, "name", s.name, "address", s.address, "latitude", s.lat, "longitude", s.lon,
				"photourl", base + "/paikka/local_service_photo/" + s.id + ".png", "rating", average(s), "type", "service");
	}

	/** Stops near the point, each with the next three departures of every line leaving it after time. */
	Map<String, Object> bus(JsonObject q) {
		final double lat = num(q, "latitude", 0), lon = num(q, "longitude", 0);
		int from;
		if (str(q, "time") != null && str(q, "time").length() == 4) {
			from = minutes(str(q, "time"));
		} else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(lng(q, "timestamp", now()) * 1000);
			from = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		}
		List<Place> near = new ArrayList<Place>();
		for (Place s : stops.values()) {
			if (distance(lat, lon, s.lat, s.lon) <= BUS_METERS) {
				near.add(s);
			}
		}
		Collections.sort(near, new Comparator<Place>() {
			public int compare(Place a, Place b) {
				return Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Place stop : near.subList(0, Math.min(3, near.size()))) {
			List<Object> departures = new ArrayList<Object>();
			for (Line l : lines) {
				int index = l.stops.indexOf(stop);
				if (index < 0 || index == l.stops.size() - 1) {
					continue;
				}
				List<Object> route = new ArrayList<Object>();
				for (Place s : l.stops) {
					route.add(map("name", s.name, "latitude", "" + s.lat, "longitude", "" + s.lon, "address", s.address));
				}
				int count = 0;
				// after the last departure of the day come the first ones of the next day
				for (int day = 0; day < 2 && count < 3; day++) {
					for (int t = l.first; t <= l.last && count < 3; t += l.every) {
						int at = day * 24 * 60 + t + l.minutes[index];
						if (at >= from) {
							departures.add(map("line", l.line, "destination", l.destination, "departure_time",
									String.format(Locale.US, "%02d%02d", (at / 60) % 24, at % 60), "route", route));
							count++;
						}
					}
				}
			}
			out.add(map("name", stop.name, "address", stop.address, "latitude", "" + stop.lat,
					"longitude", "" + stop.lon, "lines", departures));
		}
		return map("bus_stops", out);
	}

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
	}

	private static Place place(JsonObject o) {
		Place p = new Place();
		p.id = integer(o, "id", 0);
		p.name = str(o, "name");
		p.address = str(o, "address");
		p.description = str(o, "description") == null ? "" : str(o, "description");
		p.lat = num(o, "lat", 0);
		p.lon = num(o, "lon", 0);
		return p;
	}
}
