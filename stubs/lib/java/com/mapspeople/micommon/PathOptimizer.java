// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

/**
 * Line-of-sight path straightening. Within each room segment, a run of plain walking edges on one
 * floor and in one context is replaced by one straight edge when that line stays inside the room's
 * outer ring and keeps at least the tolerance (metres) away from every hole. The first and last node
 * of a segment, nodes that may not be optimised (unless ALWAYSOPTIMIZE) and the ends of other edges
 * (stairs, lifts, ...) stay. Without LINEOFSIGHT the edges come back unchanged, chained in order;
 * an edge that joins the chain at its v end is turned around. OVERSHOOTPREVENTION adds no rule of
 * its own: shortcuts never leave the room, so the line cannot run past a door.
 */
final class PathOptimizer implements MIPathOptimization {
    private static final EnumSet<MIHighwayType> PLAIN = EnumSet.of(MIHighwayType.FOOTWAY,
            MIHighwayType.RESIDENTIAL, MIHighwayType.SERVICE, MIHighwayType.UNCLASSIFIED);

    @Override
    public ArrayList<MIEdge> optimizePathEx(ArrayList<MIRoomPathSegment> segments,
                                            EnumSet<MIPathOptimizationStrategy> strategies, float tolerance) {
        final ArrayList<MIEdge> result = new ArrayList<>();
        MINode previous = null;
        for (int s = 0; s < segments.size(); s++) {
            final ArrayList<MIEdge> edges = new ArrayList<>();
            for (MIEdge edge : segments.get(s).getEdges()) {
                edge = oriented(edge, previous, s == 0 && edges.isEmpty() ? nextEdge(segments, s) : null);
                edges.add(edge);
                previous = edge.getV();
            }
            if (strategies.contains(MIPathOptimizationStrategy.LINEOFSIGHT)) {
                result.addAll(optimizeSegment(segments.get(s).getRoom(), edges,
                        strategies.contains(MIPathOptimizationStrategy.ALWAYSOPTIMIZE), tolerance));
            } else {
                result.addAll(edges);
            }
        }
        return result;
    }

    private static MIEdge nextEdge(List<MIRoomPathSegment> segments, int s) {
        final List<MIEdge> edges = segments.get(s).getEdges();
        if (edges.size() > 1) {
            return edges.get(1);
        }
        return s + 1 < segments.size() && !segments.get(s + 1).getEdges().isEmpty()
                ? segments.get(s + 1).getEdges().get(0) : null;
    }

    /** Turns an edge around when it joins the chain at its v end (after previous, or before next). */
    private static MIEdge oriented(MIEdge edge, MINode previous, MIEdge next) {
        final boolean reversed = previous != null
                ? edge.getU().getNodeId() != previous.getNodeId() && edge.getV().getNodeId() == previous.getNodeId()
                : next != null && !touches(edge.getV(), next) && touches(edge.getU(), next);
        return reversed ? new MIEdge(edge.getV(), edge.getU(), edge.getHighwayType(), edge.getDistance(),
                edge.getContext(), edge.getWaittime()) : edge;
    }

    private static boolean touches(MINode node, MIEdge edge) {
        return node.getNodeId() == edge.getU().getNodeId() || node.getNodeId() == edge.getV().getNodeId();
    }

    private static ArrayList<MIEdge> optimizeSegment(MIPolygon room, List<MIEdge> edges, boolean always, float tolerance) {
        final List<MICoordinate> outerRing = room.getOuterRing().getCoordinates();
        if (edges.size() < 2 || outerRing.size() < 3) {
            return new ArrayList<>(edges);
        }
        final MICoordinate origin = edges.get(0).getU().getPosition();
        final double[][] outer = GeoUtil.project(outerRing, origin);
        final List<double[][]> holes = new ArrayList<>();
        for (MIPath hole : room.getInnerRings()) {
            if (hole.getCoordinates().size() >= 3) {
                holes.add(GeoUtil.project(hole.getCoordinates(), origin));
            }
        }
        final ArrayList<MIEdge> out = new ArrayList<>();
        int i = 0;
        while (i < edges.size()) {
            // The longest run from edge i that may become one edge, then the farthest visible end.
            int end = i;
            while (end + 1 < edges.size() && mergeable(edges.get(i), edges.get(end), edges.get(end + 1), always)) {
                end++;
            }
            final double[] from = GeoUtil.project(edges.get(i).getU().getPosition(), origin);
            while (end > i && !visible(from, GeoUtil.project(edges.get(end).getV().getPosition(), origin), outer, holes, tolerance)) {
                end--;
            }
            out.add(end == i ? edges.get(i) : join(edges.subList(i, end + 1)));
            i = end + 1;
        }
        return out;
    }

    /** Whether next may join the run that starts with first and so far ends with last. */
    private static boolean mergeable(MIEdge first, MIEdge last, MIEdge next, boolean always) {
        final MINode joint = last.getV();
        return joint.getNodeId() == next.getU().getNodeId()
                && (always || joint.getAllowPathOptimization())
                && PLAIN.contains(first.getHighwayType()) && PLAIN.contains(next.getHighwayType())
                && first.getU().getAltitude() == next.getV().getAltitude()
                && first.getU().getAltitude() == joint.getAltitude()
                && Objects.equals(first.getContext(), next.getContext());
    }

    private static MIEdge join(List<MIEdge> run) {
        final MIEdge first = run.get(0);
        final MINode u = first.getU();
        final MINode v = run.get(run.size() - 1).getV();
        int waitTime = 0;
        for (MIEdge edge : run) {
            waitTime += edge.getWaittime();
        }
        return new MIEdge(u, v, first.getHighwayType(), (int) GeoUtil.distance(u.getPosition(), v.getPosition()),
                first.getContext(), waitTime);
    }

    /**
     * True when the segment from a to b lies inside the outer ring (touching its sides is allowed:
     * doors are on the walls) and stays clear of every hole by the tolerance.
     */
    private static boolean visible(double[] a, double[] b, double[][] outer, List<double[][]> holes, float tolerance) {
        for (double[][] hole : holes) {
            for (int i = 0, j = hole.length - 1; i < hole.length; j = i++) {
                if (GeoUtil.segmentDistance(a, b, hole[j], hole[i]) < tolerance) {
                    return false;
                }
            }
            if (GeoUtil.insideRing(a, hole)) {
                return false;
            }
        }
        // The ends may sit on or just beyond a wall (doors), so the outer test leaves out up to the
        // tolerance at each end. The rest is split where it meets the outer ring; each piece must
        // lie inside or on a wall.
        final double length = Math.max(1e-9, Math.hypot(b[0] - a[0], b[1] - a[1]));
        final double trim = Math.min(tolerance, length / 4) / length;
        final double[] start = {a[0] + trim * (b[0] - a[0]), a[1] + trim * (b[1] - a[1])};
        final double[] stop = {b[0] - trim * (b[0] - a[0]), b[1] - trim * (b[1] - a[1])};
        a = start;
        b = stop;
        final List<Double> cuts = new ArrayList<>();
        cuts.add(0.0);
        cuts.add(1.0);
        for (int i = 0, j = outer.length - 1; i < outer.length; j = i++) {
            if (GeoUtil.segmentsCross(a, b, outer[j], outer[i])) {
                return false;
            }
            cuts.add(projection(outer[i], a, b));
        }
        cuts.sort(null);
        for (int k = 1; k < cuts.size(); k++) {
            final double t = (cuts.get(k - 1) + cuts.get(k)) / 2;
            if (t <= 0 || t >= 1) {
                continue;
            }
            final double[] p = {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
            if (!GeoUtil.insideRing(p, outer) && GeoUtil.ringDistance(p, outer) > 1e-6) {
                return false;
            }
        }
        return true;
    }

    /** Where along a-b (0..1) a ring vertex lying on that line sits; 0 for other vertices. */
    private static double projection(double[] p, double[] a, double[] b) {
        final double dx = b[0] - a[0];
        final double dy = b[1] - a[1];
        final double lengthSquared = dx * dx + dy * dy;
        if (lengthSquared == 0 || GeoUtil.pointSegmentDistance(p, a, b) > 1e-6) {
            return 0;
        }
        return ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / lengthSquared;
    }
}
