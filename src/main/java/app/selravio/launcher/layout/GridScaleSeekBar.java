/*
 * A seek bar that picks a grid size, as columns and rows, from an ordered list built around a
 * starting size. GridModel generates the list by alternately adding a larger size at the end and a
 * smaller one at the front, and it keeps the current index pointing at the chosen size. Bar
 * positions on a 0..100 scale map to list indexes at equal steps in both directions. A bar change
 * moves the model's index and reports it only while a listener is set and only when the index
 * actually changes. Until buildGrids or selectGrid runs, the list is empty.
 */
package app.selravio.launcher.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.selravio.launcher.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;

public class GridScaleSeekBar extends RelativeLayout {

    private static final String TAG = "GridScaleSeekBar";

    private GridModel gridModel;
    private SeekBar progressBar;
    private OnGridChangeListener listener;

    public GridScaleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.grid_scale_seekbar, this);
    }

    @Override
    protected void onFinishInflate() {

        progressBar = (SeekBar) findViewById(R.id.progress_seekbar);
        progressBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // The model's index follows the bar only inside this listener check. Moving
                    // within the same step, for example from 51 to 53 when the step is 5, reports
                    // nothing.
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        if (listener != null) {
                            int index = getIndexFromProgress(progress);
                            if (gridModel.getCurrentIndex() != index) {
                                gridModel.setCurrentIndex(index);
                                listener.onGridChanged(GridScaleSeekBar.this,
                                        index);
                            }
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

        gridModel = new GridModel();
    }

    public void setProgressEnabled(boolean enabled) {
        progressBar.setEnabled(enabled);
    }

    /**
     * count is the total number of sizes to generate, including the start size.
     */
    public void buildGrids(int col, int row, int count) {
        gridModel.generate(col, row, count);
        Logger.logTagged(TAG, "createGridListFromColumnRow(" + col + "," + row
                + ")" + gridModel.toString());
    }
    
    /**
     * 21 is every size from 2x2 to 12x12 along one chain. Each step changes col + row by one, from
     * 4 up to 24.
     */
    public void buildDefaultGrids(int col, int row) {
        buildGrids(col, row, 21);
    }
    
    /**
     * An existing size is simply selected. An unknown size rebuilds the list around it, and
     * generate leaves currentIndex on that start size.
     */
    public void selectGrid(int col, int row) {
        int currentIndex = gridModel.indexOf(col, row);
        if(currentIndex != -1) {
            setCurrentIndex(currentIndex);            
        } else {
            buildDefaultGrids(col, row);
            currentIndex = gridModel.getCurrentIndex();
            setCurrentIndex(currentIndex);            
        }
    }

    public List<int[]> getGridList() {
        return gridModel.getGrids();
    }

    public void setCurrentIndex(int index) {
        progressBar.setProgress(getProgressFromIndex(index));
    }

    public int getCurrentIndex(){
        return gridModel.getCurrentIndex();
    }
    
    /**
     * Returns null for an index past the end of the list.
     */
    public int[] getGridAt(int gridIndex) {
        List<int[]> gridList = gridModel.getGrids();
        int[] data = null;
        if (gridList != null && gridIndex < gridList.size()) {
            data = gridList.get(gridIndex);
        }
        return data;
    }

    private int getIndexFromProgress(int progress) {
        float step = getStep();
        /*The progress is planed as range[0 ~ 100] where all index positions 
         * are equally spaced in the progress bar. So we will get progress 25 when 
         * index is out 1 while count is 5. There is a step float part, in this case, it 
         * will be 25. But progress is integer. 
         * We need do cast operation from float to int.
         * In normal case, progress will be exactly same with indexes. But in some specific 
         * cases, e.g. index 2 as result, progress will be 49.99999 or 50.00001.
         * In this case, we make the result is equal with the round step result.
         * 
         * 进度被设定在0~100之间，这样几何的间距代表不同的索引值。如：当索引值为2时，被划分为5个
         * 几何的那么间距就是25，但是如果一个误差在这样的实现之下是相当巨大的，所以让进度+该几
         * 何间距的一半在去计算将会使得结果接近真实值。
         */
        
        progress += step/2;
        // The compound += above truncates back to int. With 21 grids the step is 5: progress 13
        // becomes 15, giving index 3, while progress 12 becomes 14, giving 2.8 and then index 2.
        // With fewer than two grids the step is 0, and the cast turns the resulting NaN or
        // infinity into 0 or Integer.MAX_VALUE.
        float result = progress / step;
        Logger.logTagged(TAG, "getIndexFromProgress(" + progress + ") result="
                + result);
        return (int) result;
    }

    /**
     * Spreads the 0..100 scale evenly over the list, so 21 grids give a step of 5 and 3 grids give
     * 50. Fewer than two grids give 0.
     */
    private float getStep(){
        float step = 0;
        if (gridModel.getGrids() != null && gridModel.getGrids().size() > 1) {
            step = 100f / (gridModel.getGrids().size() - 1);
        }
        Logger.logTagged(TAG, "getStep() step=" + step);
        return step;
    }
    
    /**
     * The index is clamped into the list before conversion. With fewer than two grids the result
     * is always 0.
     */
    private int getProgressFromIndex(int index) {
        if (index < 0) {
            index = 0;
        }
        int progress = 0;
        if (gridModel.getGrids() != null && gridModel.getGrids().size() > 1) {
            int maxIndex = gridModel.getGrids().size();
            if(index >= maxIndex){
                index = maxIndex - 1;
            }
            float step = getStep();
            // Truncates toward zero. With 4 grids, index 2 gives 66, and getIndexFromProgress
            // maps 66 back to 2.
            progress = (int) (index * step);
            if(progress > 100){
                progress = 100;
            }
        }
        Logger.logTagged(TAG, "getProgressFromIndex(" + index + ") result=" + progress);
        return progress;
    }

    public void setGridScaleSeekBarChangeListener(OnGridChangeListener l) {
        listener = l;
    }

    public interface OnGridChangeListener {
        void onGridChanged(GridScaleSeekBar seekbar, int index);
    }

    /**
     * Both direction flags are static, so they are shared by every model instance; generate resets
     * them before building.
     */
    static class GridModel {

        // both values range over 2..12
        private static boolean rowForward = true;
        private static boolean colForward = true;
        private int currentIndex = 0;
        private List<int[]> grids = new ArrayList<int[]>();

        private GridModel() {
        }
        
        /**
         * Starting from (4, 4), the list grows as (3,3) (4,3) (4,4) (5,4) (5,5). Larger sizes grow
         * columns, then rows; smaller sizes shrink rows, then columns. A step that returns null
         * adds nothing, and that side stays at its limit.
         */
        public void generate(final int col, final int row, final int gridNum) {
            if (col < 2 || col > 12 || row < 2 || row > 12) {
                Logger.logVerbose(TAG,
                        "the col or row must int[2, 12] col:" + row
                                + " row:" + col);
            }
            grids.clear();
            grids.add(new int[]{col, row});
            colForward = true;
            rowForward = true;
            currentIndex = 0;
            boolean down = false;
            int[] mm = null;
            while (true) {
                if (grids.size() >= gridNum) {
                    break;
                }
                if (down) {
                    down = false;
                    mm = grids.get(0);
                    mm = stepDown(mm[0], mm[1]);
                    if (mm != null) {
                        // Each insertion at the front shifts the start size one place right, so
                        // the index is moved with it.
                        grids.add(0, mm);
                        currentIndex++;
                    }
                    continue;
                }
                down = true;
                mm = grids.get(grids.size() - 1);
                mm = stepUp(mm[0], mm[1]);
                if (mm != null) {
                    grids.add(mm);
                }

            }
        }

        /**
         * Grows the column and the row in turn. The flag flips only while the other axis can still
         * grow, so once one axis reaches 12 only the other keeps growing. Returns null at (12,
         * 12).
         */
        private static int[] stepUp(final int col, final int row) {
            int co = col;
            int ro = row;
            if (colForward && co < 12) {
                co++;
                if (ro < 12) {
                    colForward = false;
                }
            } else if (ro < 12) {
                ro++;
                if (co < 12) {
                    colForward = true;
                }
            } else {
                return null;
            }

            return new int[] { co, ro };

        }

        /**
         * Mirror of stepUp: shrinks the row first, then the column, alternating down to 2. Returns
         * null at (2, 2).
         */
        private static int[] stepDown(final int col, final int row) {
            int co = col;
            int ro = row;

            if (rowForward && ro > 2) {
                ro--;
                if (co > 2) {
                    rowForward = false;
                }
            } else if (co > 2) {
                co--;
                if (ro > 2) {
                    rowForward = true;
                }
            } else {
                return null;
            }

            return new int[] { co, ro };
        }
        
        public int getCurrentIndex() {
            return currentIndex;
        }

        /**
         * Clamps into the list, so an empty list stores -1.
         */
        public void setCurrentIndex(int index) {
            if (index < 0) {
                index = 0;
            } else if (index >= grids.size()) {
                index = grids.size() - 1;
            }
            this.currentIndex = index;
        }
        
        /**
         * Exact match on both values, or -1 when the size is absent or the list is empty.
         */
        public int indexOf(int col, int row) {
            if(grids == null || grids.size() == 0) {
                return -1;
            }
            for(int i = 0; i < grids.size(); i++) {
                if(grids.get(i)[0] == col && grids.get(i)[1] == row) {
                    return i;
                }
            }
            return -1;
        }

        public List<int[]> getGrids() {
            return grids;
        }

        /**
         * For example, "[(3,3)(4,3)]".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            if (grids == null) {
                sb.append("null");
            } else {
                for (int[] i : grids) {
                    sb.append("(").append(i[0]).append(",").append(i[1])
                            .append(")");
                }
            }
            sb.append("]");
            return sb.toString();
        }
    }
}
