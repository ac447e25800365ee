/*
 * Keeps a sparse list of (index, byte offset) points, sorted by index, so a reader can start near
 * a wanted index or offset instead of at the beginning. New points go only at either end, and only
 * when they lie at least minGap bytes from the nearest end point. removeAfter drops points past a
 * given offset. Every method locks the instance.
 */
package com.manager.explorer.pop.app.editor;

import java.util.ArrayList;

public class SeekIndex {
    public class SeekPoint {
        int index = 0;
        long offset = 0;
        
        public SeekPoint(int index, long offset) {
            this.index = index;
            this.offset = offset;
        }
    }
        
    private int minGap = 10*1024;
    private ArrayList<SeekPoint> points = new ArrayList<SeekPoint>();

    /**
     * An index inside the current range is ignored. Starting from only (0, 0), add(5, 8000) is
     * dropped because 8000 < 10240, while add(9, 12000) is appended.
     */
    public synchronized void add(int index, long offset) {
        if(points.size() == 0) {
            points.add(new SeekPoint(index, offset));
        } else if(index < points.get(0).index) {
            if(points.get(0).offset - offset >= minGap) {
                points.add(0, new SeekPoint(index, offset));
            }
        } else if(index > points.get(points.size()-1).index) {
            if(offset - points.get(points.size()-1).offset >= minGap) {
                points.add(new SeekPoint(index, offset));
            }
        }
    }

    public synchronized SeekPoint floorByIndex(int index) {
        SeekPoint target = null;
        // Gives the last point whose index is not above the given one. Returns null for an index
        // of 0 or less, an empty list, or when every point lies above the index.
        if(index <= 0 || points.size() == 0) {
            return null;
        }

        for(int i = 0; i < points.size(); i++) {
            SeekPoint pt = points.get(i);
            if(pt.index > index) {
                return target;
            }
            target = pt;
        }
        
        return points.get(points.size()-1);
    }

    public synchronized SeekPoint floorByOffset(long offset) {
        SeekPoint target = null;
        if(offset <= 0 || points.size() == 0) {
            return null;
        }

        for(int i = 0; i < points.size(); i++) {
            SeekPoint pt = points.get(i);
            if(pt.offset > offset) {
                return target;
            }
            target = pt;
        }
        
        return points.get(points.size()-1);
    }

    public void removeAfter(long offset) {
        synchronized(this) {
            if(points.size() <= 0) {
                return;
            }

            if(offset > points.get(points.size()-1).offset) {
                return;
            }

            for(int i = 0; i < points.size(); i++) {
                SeekPoint pt = points.get(i);
                if(pt.offset > offset) {
                    points.remove(i);
                    // Stepping back keeps the element shifted into slot i from being skipped.
                    i--;
                }
            }
        }
    }
}
