/*
 * Positions up to four image tiles relative to one another: each ImageCell carries a bitmap, its
 * size, its grid column and row, and a kind from 0 to 3 that names its corner. The static arrange
 * method picks one cell per kind from an array and writes only offsetX and offsetY. It chooses the
 * pattern from align and the axis from whether cols exceeds rows, and leaves every other field as
 * the caller set it. The kind-0 cell is the reference that the other cells are placed against.
 */
package unnamed;

public class ImageCell {
    public BitmapImage image;
    public int offsetX;
    public int offsetY;
    public int screenX;
    public int screenY;
    public int width;
    public int height;
    public int column;
    public int row;
    /**
     * Corner selector read by arrange: 0, 1, 2 and 3 select the ulCell, llCell, urCell and lrCell
     * roles, and any other value leaves the cell out of the layout.
     */
    public int kind;

    public ImageCell() {
    }

    /**
     * Leaves size, offsets, screen position and kind at zero, so a cell built here takes the
     * kind-0 role in arrange unless kind is set afterwards.
     */
    public ImageCell(BitmapImage bitmap, int columnIndex, int rowIndex) {
        this.image = bitmap;
        this.column = columnIndex;
        this.row = rowIndex;
    }
    
    /**
     * Compares grid position only; image and size play no part.
     */
    public boolean matches(int col, int r) {
        return this.column == col && this.row == r;
    }

    @Override
    public String toString() {
        return "Image:" + this.image + " X:" + this.screenX + " Y:" + this.screenY + " Width:" + this.width + " Height:" + this.height + " XPosition:" + this.offsetX + " YPosition:" + this.offsetY + " Col:" + this.column + " Row:" + this.row;
    }

    /**
     * Writes offsets in place, and align values other than 0, 3, 5 and 6 leave every cell
     * untouched. For those four a kind-0 cell must be in the array, since its fields are read
     * unconditionally and a missing one raises NullPointerException. Modes 0 and 3 force padding
     * to 0 unless separated, while modes 5 and 6 keep padding and add gap only when not separated.
     */
    public static void arrange(ImageCell[] cells, int cols, int rows, int padding, int align, boolean separated) {
        // Decides which axis padding shifts: landscape moves cells up by padding, otherwise left.
        boolean isLandscape = cols > rows;
        int gap = 0;

        ImageCell ulCell = null;
        ImageCell urCell = null;
        ImageCell llCell = null;
        ImageCell lrCell = null;

        // With several cells of one kind the last in array order wins; null entries are skipped.
        for(int i = 0; i < cells.length; ++i) {
            ImageCell imageCell = cells[i];
            if(imageCell != null) {
                switch(imageCell.kind) {
                    case 0:
                        ulCell = imageCell;
                        break;
                    case 1:
                        llCell = imageCell;
                        break;
                    case 2:
                        urCell = imageCell;
                        break;
                    case 3:
                        lrCell = imageCell;
                        break;
                    default:
                        break;
                }
            }
        }

        switch(align) {
            case 0:
                if(!separated) {
                    padding = 0;
                }

                // Example, landscape and separated with padding 10 and a 256 by 256 kind-0 cell:
                // kind 0 lands at (0,-10), kind 1 at (256,-10), kind 2 at (0,246) and kind 3 at
                // (256,246); portrait moves the padding from y to x.
                if(isLandscape) {
                    ulCell.offsetX = 0;
                    ulCell.offsetY = -padding;
                }
                else {
                    ulCell.offsetX = -padding;
                    ulCell.offsetY = 0;
                }

                if(llCell != null) {
                    if(isLandscape) {
                        llCell.offsetX = ulCell.width;
                        llCell.offsetY = -padding;
                    }
                    else {
                        llCell.offsetX = ulCell.width - padding;
                        llCell.offsetY = 0;
                    }
                }

                if(urCell != null) {
                    if(isLandscape) {
                        urCell.offsetX = 0;
                        urCell.offsetY = ulCell.height - padding;
                    }
                    else {
                        urCell.offsetX = -padding;
                        urCell.offsetY = ulCell.height;
                    }
                }

                if(lrCell != null) {
                    if(isLandscape) {
                        lrCell.offsetX = ulCell.width;
                        lrCell.offsetY = ulCell.height - padding;
                    }
                    else {
                        lrCell.offsetX = ulCell.width - padding;
                        lrCell.offsetY = ulCell.height;
                    }
                }
                break;
            case 1:
            case 2:
            case 4:
            default:
                break;
            case 3:
                if(!separated) {
                    padding = 0;
                }

                // Mirrored form of mode 0 that uses cols and rows as extents: with cols 300, rows
                // 200, padding 0 and a 256 by 256 kind-0 cell, kind 0 goes to (44,-56), kind 1 to
                // (0,-56), kind 2 to (44,0) and kind 3 to (0,0).
                if(isLandscape) {
                    ulCell.offsetX = cols - ulCell.width;
                    ulCell.offsetY = rows - (ulCell.height - padding);
                }
                else {
                    ulCell.offsetX = cols - (ulCell.width - padding);
                    ulCell.offsetY = rows - ulCell.height;
                }

                if(llCell != null) {
                    if(isLandscape) {
                        llCell.offsetX = 0;
                        llCell.offsetY = rows - (ulCell.height - padding);
                    }
                    else {
                        llCell.offsetX = -padding;
                        llCell.offsetY = rows - ulCell.height;
                    }
                }

                if(urCell != null) {
                    if(isLandscape) {
                        urCell.offsetX = cols - ulCell.width;
                        urCell.offsetY = -padding;
                    }
                    else {
                        urCell.offsetX = cols - (ulCell.width - padding);
                        urCell.offsetY = 0;
                    }
                }

                if(lrCell != null) {
                    if(isLandscape) {
                        lrCell.offsetX = 0;
                        lrCell.offsetY = -padding;
                    }
                    else {
                        lrCell.offsetX = -padding;
                        lrCell.offsetY = 0;
                    }
                }
                break;
            case 5:
                if(!separated) {
                    gap = padding;
                }

                // When a kind-2 cell exists it sets the step, its height spacing cells along x and
                // its width along y: kind 0 sits one kind-2 height to the right of kind 2, and
                // kind 1 one kind-2 width below kind 0.
                if(urCell != null) {
                    if(isLandscape) {
                        ulCell.offsetX = urCell.height + gap;
                        ulCell.offsetY = -padding;
                        urCell.offsetX = gap;
                        urCell.offsetY = -padding;
                    }
                    else {
                        ulCell.offsetX = urCell.height - padding;
                        ulCell.offsetY = gap;
                        urCell.offsetX = -padding;
                        urCell.offsetY = gap;
                    }

                    if(llCell != null) {
                        if(isLandscape) {
                            llCell.offsetX = ulCell.offsetX;
                            llCell.offsetY = urCell.width - padding;
                        }
                        else {
                            llCell.offsetX = ulCell.offsetX;
                            llCell.offsetY = urCell.width + gap;
                        }
                    }

                    if(lrCell != null) {
                        if(isLandscape) {
                            lrCell.offsetX = gap;
                            lrCell.offsetY = urCell.width - padding;
                        }
                        else {
                            lrCell.offsetX = -padding;
                            lrCell.offsetY = urCell.width + gap;
                        }
                    }
                }
                else {
                    // Without a kind-2 cell only kinds 0 and 1 are placed, with kind 1 one kind-0
                    // width below kind 0; a kind-3 cell keeps its old offsets.
                    if(isLandscape) {
                        ulCell.offsetX = gap;
                        ulCell.offsetY = -padding;
                    }
                    else {
                        ulCell.offsetX = -padding;
                        ulCell.offsetY = gap;
                    }

                    if(llCell != null) {
                        if(isLandscape) {
                            llCell.offsetX = gap;
                            llCell.offsetY = ulCell.width - padding;
                        }
                        else {
                            llCell.offsetX = -padding;
                            llCell.offsetY = ulCell.width + gap;
                        }
                    }
                }
                break;
            case 6:
                if(!separated) {
                    gap = padding;
                }

                // Mode 6 is keyed on kind 1 instead: kind 0 sits one kind-1 width below kind 1,
                // kind 3 one kind-1 height to the right of kind 1, and kind 2 one kind-0 height to
                // the right of kind 0.
                if(llCell != null) {
                    if(isLandscape) {
                        ulCell.offsetX = gap;
                        ulCell.offsetY = llCell.width - padding;
                        llCell.offsetX = gap;
                        llCell.offsetY = -padding;
                    }
                    else {
                        ulCell.offsetX = -padding;
                        ulCell.offsetY = llCell.width + gap;
                        llCell.offsetX = -padding;
                        llCell.offsetY = gap;
                    }

                    if(lrCell != null) {
                        if(isLandscape) {
                            lrCell.offsetX = llCell.height + gap;
                            lrCell.offsetY = -padding;
                        }
                        else {
                            lrCell.offsetX = llCell.height - padding;
                            lrCell.offsetY = gap;
                        }
                    }

                    if(urCell != null) {
                        if(isLandscape) {
                            urCell.offsetX = ulCell.height + gap;
                            urCell.offsetY = llCell.width - padding;
                        }
                        else {
                            urCell.offsetX = ulCell.height - padding;
                            urCell.offsetY = llCell.width + gap;
                        }
                    }
                }
                else {
                    // Without a kind-1 cell, kind 2 is placed one kind-0 height to the right of
                    // kind 0, and a kind-3 cell is left as it was.
                    if(isLandscape) {
                        ulCell.offsetX = gap;
                        ulCell.offsetY = -padding;
                    }
                    else {
                        ulCell.offsetX = -padding;
                        ulCell.offsetY = gap;
                    }

                    if(urCell != null) {
                        if(isLandscape) {
                            urCell.offsetX = ulCell.height + gap;
                            urCell.offsetY = -padding;
                        }
                        else {
                            urCell.offsetX = ulCell.height - padding;
                            urCell.offsetY = gap;
                        }
                    }
                }
        }

    }
}
