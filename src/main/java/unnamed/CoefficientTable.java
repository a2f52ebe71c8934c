package unnamed;

import java.util.Arrays;

/**
 * Implementation of a sparse matrix of coefficients within a linear constraint
 * using growable lookup arrays. Linked lists are imposed to iterate through
 * arrays.
 */
public class CoefficientTable {

    /**
     * Number of linked cells. Every traversal also stops after size steps, so it never follows
     * more links than there are entries.
     */
    int size = 0;

    /** The size of the internal lookup array */
    private int capacity = 8;

    /** Cleared whenever its variable is removed from the table */
    private SolverVariable tempVariable = null;

    /**
     * Parallel arrays indexed by cell. A cell freed by remove gets id -1 so it can be reused. Its
     * coefficient and link stay in place. A link of -1 ends the list.
     */
    private int variableIds[];
    private int nextIndices[]; // linked list to next cell
    private float coefficients[];
    /**
     * head is the first cell in id order, or -1 when empty. While not full, tail is the last cell
     * of the filled prefix. Once full, it points to the most recently freed cell.
     */
    private int head;
    private int tail;

    // Operations need to know when it's full
    private boolean full = false;

    private final LinearRow row;
    private final VariableCache cache;

    CoefficientTable(LinearRow row, VariableCache cache) {
        variableIds = new int[capacity];
        nextIndices = new int[capacity];
        coefficients = new float[capacity];
        head = -1;
        tail = -1;
        this.row = row;
        this.cache = cache;
    }

    /**
     * Set the coefficient of a given variable, inserting it in ascending id order.
     * A zero value removes the variable.
     * 
     * @param v
     * @param value
     */
    public final void add(SolverVariable v, float value) {
        if (value == 0) {
            remove(v, true);
            return;
        }

        // An empty list always starts again at cell 0.
        if (head == -1) {
            // first-time insert > make head
            head = 0;

            coefficients[head] = value;
            variableIds[head] = v.id;
            nextIndices[head] = -1;
            v.referenceCount++;

            v.addToRow(this.row);

            this.size++;
            if (!full) {
                tail++;

                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }

        int current = head;
        int lastIndex = -1;
        int count = 0;

        // Traverse outward through list
        while (current != -1 && count < size) {
            // An existing entry has its coefficient replaced, so size and reference counts stay
            // unchanged.
            if (variableIds[current] == v.id) {
                // update node coordinates
                coefficients[current] = value;
                return;
            }

            // The list is kept in ascending id order, so the last cell with a smaller id is the
            // predecessor of the new cell.
            if (variableIds[current] < v.id) {
                lastIndex = current;
            }

            current = nextIndices[current];
            count++;
        }

        // Choose a free cell. While not full, the cell after tail is unused. Once full, tail is
        // reused if remove freed it.
        int nextVacant = tail + 1;
        if (full) {
            if (variableIds[tail] == -1)
                nextVacant = tail;
            else
                nextVacant = variableIds.length;
        }

        // Otherwise scan for a cell freed by remove, but only when fewer cells are linked than
        // exist.
        if (nextVacant >= variableIds.length && size < variableIds.length) {
            for (int i=0;i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    nextVacant = i;
                    break;
                }
            }
        }

        // No free cell, so all three arrays double and the first new cell is used. With 8 cells,
        // the new cell is 8 and capacity becomes 16. tail is set to 7, so the increment below
        // moves it to 8.
        if (nextVacant >= variableIds.length) {
            nextVacant = variableIds.length;
            capacity *= 2;

            full = false; // resize anyways

            tail = nextVacant - 1;

            coefficients = Arrays.copyOf(coefficients, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }

        variableIds[nextVacant] = v.id;
        coefficients[nextVacant] = value;

        if (lastIndex != -1) {
            // end of a vector
            nextIndices[nextVacant] = nextIndices[lastIndex];
            // link previous to current
            nextIndices[lastIndex] = nextVacant;
        } else {
            nextIndices[nextVacant] = head;
            head = nextVacant;
        }

        // Each table holding the variable adds one reference. remove takes it back, and so does a
        // sum that reaches zero.
        v.referenceCount++;

        v.addToRow(this.row);
        size++;

        if (!full) {
            // spot was empty? resize bounds
            tail++;
        }

        // Once every cell is linked, later inserts must search for freed cells or grow.
        if (size >= variableIds.length) {
            full = true; // should be only if it's equal
        }

        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    // Adds value to the existing coefficient of the variable, or inserts it
    final void addCoefficient(SolverVariable v, float value,
            boolean setInRow) {
        // Adding zero changes nothing here, whereas add removes the variable on zero.
        if (value == 0) // don't deal with empty values.
            return;

        if (head == -1) {
            // first-time insert > make head
            head = 0;

            coefficients[head] = value;
            variableIds[head] = v.id;
            nextIndices[head] = -1;
            v.referenceCount++;

            v.addToRow(this.row);

            this.size++;
            if (!full) {
                tail++;

                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }

        int current = head;
        int lastIndex = -1;
        int count = 0;

        // Traverse outward through list until tail
        while (current != -1 && count < size) {
            // The sum is compared to exactly 0, so a tiny leftover keeps the cell.
            if (variableIds[current] == v.id) {
                // already an index for the var
                coefficients[current] += value;

                // Remove values of a coefficient that became
                // zero after adding the new value.
                if (coefficients[current] == 0) {
                    // lastIndex is the last cell with a smaller id, which in ascending order is
                    // the parent of current.
                    if (current == head) {
                        head = nextIndices[current];
                    } else {
                        // single link: parent skips to next
                        nextIndices[lastIndex] = nextIndices[current];
                    }

                    // setInRow controls only the variable's back-reference. The reference count
                    // drops either way.
                    if (setInRow)
                        v.removeFromRow(this.row);

                    if (full)
                        tail = current;

                    v.referenceCount--;
                    size--;
                }
                return;
            }

            if (variableIds[current] < v.id) {
                lastIndex = current; // update last insert location
            }

            current = nextIndices[current];
            count++;
        }

        // Cell choice and growth follow the same steps as in add.
        int nextVacant = tail + 1;
        if (full) {
            if (variableIds[tail] == -1)
                nextVacant = tail;
            else
                nextVacant = variableIds.length;
        }

        if (nextVacant >= variableIds.length && size < variableIds.length) {
            for (int i=0; i<variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    nextVacant = i;
                    break;
                }
            }
        }

        if (nextVacant >= variableIds.length) {
            nextVacant = variableIds.length;
            capacity *= 2;

            full = false; // resize anyways

            tail = nextVacant - 1;

            coefficients = Arrays.copyOf(coefficients, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }

        variableIds[nextVacant] = v.id;
        coefficients[nextVacant] = value;

        if (lastIndex != -1) {
            // last index is somewhere in the middle (ascending)
            nextIndices[nextVacant] = nextIndices[lastIndex]; // traverse forward
            nextIndices[lastIndex] = nextVacant;
        } else {
            // all we can do is head it
            nextIndices[nextVacant] = head;
            head = nextVacant;
        }

        v.referenceCount++;

        v.addToRow(this.row);
        size++;

        if (!full) {
            // spot was empty? resize bounds
            tail++;
        }

        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    /**
     * Remove all references of a variable to the linear row.
     * 
     * @param v
     *            the variable, must not be null
     * @param removeFromRowReference
     * @return The coefficient of the variable before it was removed, or 0f if it didn't exist.
     */
    public final float remove(SolverVariable v, boolean removeFromRowReference) {
        // invalidate the cached variable
        if (this.tempVariable == v)
            this.tempVariable = null;

        // list is empty
        if (head == -1) {
            // Empty list: nothing to remove, 0 is returned.
            return 0;
        }

        int current = head;
        int lastIndex = -1;
        int count = 0;

        while (current != -1 && count < size) {

            if (variableIds[current] == v.id) {
                if (current == head) {
                    head = nextIndices[current];
                } else {
                    // skip front
                    nextIndices[lastIndex] = nextIndices[current];
                }

                if (removeFromRowReference)
                    v.removeFromRow(this.row);

                v.referenceCount--;
                size--;

                // The vacant-cell search in add and addCoefficient looks for this -1.
                variableIds[current] = -1; // marks the cell as free

                if (full) {
                    // unloaded space > position for new entries
                    tail = current;
                }

                // The coefficient is still in the unlinked cell, so it can be returned after
                // unlinking.
                return coefficients[current]; // return current
            }

            // Unlike the insert search, the parent is tracked at every step, because unlinking
            // needs the direct predecessor.
            lastIndex = current;
            current = nextIndices[current];
            count++;
        }

        return 0; // not found
    }

    /**
     * Clear the table and remove all entries with the associated variables as well.
     */
    public final void clear() {
        int current = head;
        int count = 0;

        while (current != -1 && count < size) {
            // Each variable is detached from the row through the cache. Reference counts and array
            // contents stay as they are; only head, tail, full and size are reset.
            SolverVariable v = cache.variables[variableIds[current]];
            if (v != null)
                v.removeFromRow(this.row);
            current = nextIndices[current];
            count++;
        }

        head = -1;
        this.tail = -1;
        this.full = false;
        this.size = 0;
    }

    // Simply check for presence
    final boolean contains(SolverVariable v) {
        if (head == -1) {
            return false;
        }

        int current = head;
        int count = 0;

        while (current != -1 && count < size) {
            if (variableIds[current] == v.id) {
                // found it
                return true;
            }

            current = nextIndices[current];
            count++;
        }

        return false;
    }

    /**
     * Negate all the coefficients in the table.
     */
    void negate() {
        int current = head;
        int count = 0;

        while (current != -1 && count < size) {
            // Ids are unchanged, so the list order stays valid.
            coefficients[current] *= -1;
            current = nextIndices[current];
            count++;
        }
    }

    /**
     * Divide all values in the table by a given amount.
     * 
     * @param value
     */
    void divide(float value) {
        int current = head;
        int count = 0;

        while (current != -1 && count < size) {
            // Dividing by 0 gives infinities or NaN under float rules rather than an exception.
            coefficients[current] /= value;
            current = nextIndices[current];
            count++;
        }
    }

    /*
     * Is the given variable removable?
     */
    private boolean isRemovable(SolverVariable v, SolverContext context) {
        // referenceCount rises once per table holding the variable, so at most 1 means it occurs
        // in no other table.
        return v.referenceCount <= 1;
    }

    /**
     * Aggressively scan through all cells and determine the appropriate variable to pivot on.
     */
    SolverVariable pickPivot(SolverContext source) {
        // Returns the chosen unrestricted variable if one has a nonzero coefficient. Otherwise it
        // returns the chosen restricted one with a negative coefficient, or null.
        int current = head;
        int count = 0;

        // Keeps track of the best restricted slack variable
        SolverVariable bestSlack = null;
        float bestSlackCoeff = 0;
        boolean hasSlackRemovable = false;

        // Keeps track of the best unrestricted user variable
        SolverVariable bestUnrestricted = null;
        float bestUnrestrictedCoeff = 0;
        boolean hasUnrestrictedRemovable = false;

        while (current != -1 && count < size) {

            float coeff = coefficients[current];

            SolverVariable candidateVar = cache.variables[variableIds[current]];

            // snap values that are very close to zero to zero
            // and drop the variable from the row
            if (coeff < 0) {
                // Values within 0.001 of zero, such as -0.0005 or 0.0009, become 0 and the
                // variable loses its row back-reference. The cell stays linked with coefficient 0
                // and size is unchanged.
                if (coeff > -0.001f) {
                    coeff = coefficients[current] = 0;
                    candidateVar.removeFromRow(this.row);
                }
            } else if (coeff < 0.001f) {
                coeff = coefficients[current] = 0;
                candidateVar.removeFromRow(this.row);
            }

            if (coeff == 0) {
                current = nextIndices[current];
                count++;
                continue;
            }

            // A smaller coefficient always replaces the best. Otherwise a removable candidate
            // replaces only a non-removable best.
            if (candidateVar.type == SolverVariable.Type.UNRESTRICTED) {
                // Unrestricted gets priority

                if (bestUnrestricted == null) {
                    hasUnrestrictedRemovable = isRemovable(candidateVar, source);
                } else if (bestUnrestrictedCoeff > coeff) {
                    // a smaller coefficient replaces the current best
                    hasUnrestrictedRemovable = isRemovable(candidateVar, source);
                } else if (hasUnrestrictedRemovable || !isRemovable(candidateVar, source)) {
                    // not smaller and not the first removable one: disregard
                    current = nextIndices[current];
                    count++;
                    continue; // doesn't get through
                } else {
                    // first removable candidate wins
                    hasUnrestrictedRemovable = true;
                }

                bestUnrestricted = candidateVar;
                bestUnrestrictedCoeff = coeff;
            } else if (bestUnrestricted == null && coeff < 0) {
                // Only pick restricted variables while no
                // unrestricted one has been found

                if (bestSlack == null) {
                    hasSlackRemovable = isRemovable(candidateVar, source);
                } else if (bestSlackCoeff > coeff) {
                    hasSlackRemovable = isRemovable(candidateVar, source);
                } else if (hasSlackRemovable || !isRemovable(candidateVar, source)) {
                    // not smaller and not the first removable one: disregard
                    current = nextIndices[current];
                    count++;
                    continue; // doesn't get through
                } else {
                    hasSlackRemovable = true;
                }

                bestSlack = candidateVar;
                bestSlackCoeff = coeff;
            }

            current = nextIndices[current];
            count++;
        }

        // Restricted candidates seen before the first unrestricted one stay in bestSlack. They are
        // returned only if no unrestricted one exists.
        if (bestUnrestricted != null) {
            return bestUnrestricted;
        }

        return bestSlack;
    }

    /**
     * Substitute the variable defined by a row with that row's coefficients.
     * 
     * @param simpleRow the row owning this table, its constant is updated
     * @param row the row defining the substituted variable
     */
    final void substitute(LinearRow simpleRow, LinearRow row,
            boolean removeFromRowReference) {

        int current = this.head;
        int count = 0;

        while (current != -1 && count < size) {
            if (this.variableIds[current] == row.variable.id) {
                // Read before remove, which frees the cell. If this table holds 2 for x, and x's
                // row holds 4 for y with constant 3, then 8 is added for y and the constant grows
                // by 6.
                float final_value = this.coefficients[current];

                this.remove(row.variable, removeFromRowReference);

                // substitute all values from the given row into this coefficient table
                CoefficientTable othersTable = ((CoefficientTable) row.table);
                // Added entries may share ids with this table. addCoefficient sums them and
                // unlinks any that reach exactly 0, so cell positions change and the scan restarts
                // from head.
                int current2 = othersTable.head;
                int count2 = 0;

                while (current2 != -1 && count2 < othersTable.size) {
                    this.addCoefficient(cache.variables[othersTable.variableIds[current2]],
                            othersTable.coefficients[current2] * final_value,
                            removeFromRowReference);

                    current2 = othersTable.nextIndices[current2];
                    count2++;
                }

                simpleRow.constant += row.constant * final_value;

                if (removeFromRowReference)
                    row.variable.removeFromRow(simpleRow);

                // when we have changed the row, restart the scan
                current = head;
                count = 0;
            } else {
                current = nextIndices[current];
                count++;
            }
        }
    }

    /**
     * Replaces every variable whose index is not -1 with the row map[index], restarting from head
     * after each replacement until none remains. Rows marked isSimple contribute only their
     * constant.
     */
    void substituteAll(LinearRow row, LinearRow[] map) {

        int current = head;
        int count = 0;

        while (current != -1 && count < size) {
            SolverVariable v = cache.variables[variableIds[current]];
            if (v.index != -1) {
                float final_value = this.coefficients[current];

                this.remove(v, true); // always!

                // map must hold a row at every index carried by a variable here.
                LinearRow associated_row = map[v.index];

                if (!associated_row.isSimple) {
                    // substitute all values from the given row into this coefficient table

                    int current2 = ((CoefficientTable) associated_row.table).head;
                    int count2 = 0;

                    CoefficientTable othersTable = ((CoefficientTable) associated_row.table);
                    while (current2 != -1 && count2 < othersTable.size) {

                        this.addCoefficient(cache.variables[othersTable.variableIds[current2]],
                                othersTable.coefficients[current2] * final_value,
                                true);

                        current2 = othersTable.nextIndices[current2];
                        count2++;
                    }

                }

                row.constant += associated_row.constant * final_value;

                // Always detached here, unlike substitute, which depends on its flag.
                associated_row.variable.removeFromRow(row);

                // when we have changed the row, restart the scan
                current = head;
                count = 0;
            } else {
                current = nextIndices[current];
                count++;
            }
        }
    }

    /**
     * Pick the slack or error variable with the most negative coefficient.
     * 
     * @param ignored_list
     *            A boolean array of ignored items, indexed by variable id
     * @param avoid
     *            A variable to avoid
     * @return the chosen leaving variable, or null
     */
    SolverVariable pickLeaving(boolean[] ignored_list, SolverVariable avoid) {
        int current = this.head;
        int count = 0;

        SolverVariable bestVariable = null;
        // minimum starts at 0, so only negative coefficients qualify and null means none did. Ties
        // keep the first in id order.
        float minimum = 0;

        while (current != -1 && count < size) {
            if (coefficients[current] < 0) {
                // ignored_list, when given, must cover every id in this table.
                SolverVariable candidateCell = cache.variables[variableIds[current]];

                // The leaving variable must be a slack or error variable
                // that is neither ignored nor avoided
                if ((ignored_list == null || !ignored_list[candidateCell.id])
                        && candidateCell != avoid) {
                    if (candidateCell.type == SolverVariable.Type.SLACK
                            || candidateCell.type == SolverVariable.Type.ERROR) {

                        float currentValue = coefficients[current];

                        if (currentValue < minimum) {
                            bestVariable = candidateCell;
                            minimum = currentValue;
                        }
                    }
                }
            }

            current = nextIndices[current];
            count++;
        }

        return bestVariable;
    }

    /**
     * Track down a variable by searching the list and finding it in positions
     */
    final SolverVariable getVariableAt(int position) {
        int current = this.head;
        int count = 0;
        // Traverse through the list until we're either there, or we reached the tail.
        while (current != -1 && count < size) {
            // position counts cells in id order from head, not array slots. Out of range gives
            // null.
            if (count == position) {
                // found it
                return cache.variables[variableIds[current]];
            }

            current = nextIndices[current];
            count++;
        }

        return null;
    }

    /**
     * Locate the cell at index and retrieve its value.
     */
    final float getCoefficientAt(int index) {
        int current = this.head;
        int count = 0;

        while (current != -1 && count < size) {
            // An out-of-range index gives 0.
            if (count == index) {
                return coefficients[current];
            }

            current = nextIndices[current];
            count++;
        }
        return 0;
    }

    /**
     * Identify the coefficient by a variable. This requires a search of all entries.
     * 
     * @param v
     * @return
     */
    public final float getCoefficient(SolverVariable v) {
        int current = this.head;
        int count = 0;

        while (current != -1 && count < size) {
            if (variableIds[current] == v.id) {
                return coefficients[current];
            }

            current = nextIndices[current];
            count++;
        }

        // 0 also for a variable not in the table.
        return 0;
    }

    @Override
    public String toString() {
        // Lists entries in id order as " -> coefficient : variable".
        String desc = "";

        int current = this.head;
        int count = 0;

        while (current != -1 && count < size) {
            desc += " -> ";
            desc += coefficients[current] + " : " +
                    cache.variables[variableIds[current]];

            current = nextIndices[current];
            count++;
        }
        return desc;
    }

}
