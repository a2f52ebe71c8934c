/*
 * Runs a fixed straight-line boolean circuit over the lanes of a LaneState, updating them in
 * place. BitsliceRoundFunction keeps the LaneState handed to its constructor, and each transform
 * call reads and rewrites its lane fields using only AND, OR, XOR and NOT, with no shifts,
 * branches or loops, so every bit position across the lanes is computed independently of the
 * others. Lanes serve as inputs, outputs and scratch at once: a lane is often read at its incoming
 * value, overwritten with a temporary, and later folded back into a long-lived lane by XOR, so the
 * order of statements is part of the function. Results stay in the shared LaneState for whatever
 * code reads it next.
 */
package unnamed;

/**
 * Final and holding no per-call data of its own: every intermediate value lives in the LaneState,
 * so two instances built on the same LaneState work on the same lanes and their transform calls
 * affect each other.
 */
final class BitsliceRoundFunction implements BlockTransform {

    /**
     * The only state; set once by the constructor and never reassigned, though the object it
     * refers to is mutated by every transform call.
     */
    private final LaneState state;

    /**
     * Keeps the reference itself, not a copy, so lanes loaded into laneState by other code before
     * transform are what the circuit reads, and its results are visible through that same object
     * afterwards. No null check is made; a null argument fails with a NullPointerException only
     * when transform first touches a lane.
     */
    BitsliceRoundFunction(final LaneState laneState) {
        state = laneState;
    }

    // Mixes the shared bitsliced lanes in place; the byte arrays are not read or written.
    @Override
    public final void transform(final byte[] input, final byte[] output) {
        // lane162 gets lane48 ^ lane162 only as a stepping value: the next line folds it into
        // lane30, so lane30 ends as lane30 ^ lane48 ^ lane162 of the incoming values, and lane162
        // is overwritten right after.
        state.lane162 = state.lane48 ^ state.lane162;
        state.lane30 = state.lane162 ^ state.lane30;
        // lane162 and lane67 get the same AND of lane30 and lane46, and lane101 and lane131 the
        // same AND-NOT; the copies diverge later as each is XORed with different terms. Example on
        // four bit positions: lane30 = 1100 and lane46 = 1010 give AND 1000 and AND-NOT 0100.
        state.lane162 = state.lane30 & state.lane46;
        state.lane67 = state.lane30 & state.lane46;
        state.lane101 = state.lane30 & ~state.lane46;
        state.lane131 = state.lane30 & ~state.lane46;
        // lane96 and lane115 are still their incoming values here; both are rewritten much further
        // down. Besides feeding lane104, this lane111 is XORed into lane146 and then masked by
        // ~lane89.
        state.lane111 = state.lane96 & state.lane115;
        state.lane104 = state.lane111 & state.lane134;
        // Chain building lane104: XOR with lane102, clear bits set in lane9, XOR lane116, force
        // bits set in lane63 to one, XOR lane48. lane48 is still its incoming value because the
        // first statement wrote lane162, not lane48.
        state.lane104 = state.lane102 ^ state.lane104;
        state.lane104 &= ~state.lane9;
        state.lane104 = state.lane116 ^ state.lane104;
        state.lane104 = state.lane63 | state.lane104;
        state.lane104 = state.lane48 ^ state.lane104;
        // lane26 is updated in place and then acts, with lane4, as the selector for the next
        // lines; lane104 is reused for lane26 & lane4, so its chain value survives only through
        // lane26.
        state.lane26 = state.lane104 ^ state.lane26;
        state.lane104 = state.lane26 & state.lane4;
        // lane48 is repurposed as lane26 ^ lane4; its incoming value has already been consumed by
        // the lane162 and lane104 chains.
        state.lane48 = state.lane26 ^ state.lane4;
        state.lane116 = state.lane34 | state.lane48;
        state.lane102 = state.lane4 | state.lane26;
        // lane125 = lane26 & ~lane4 and lane80 = lane4 & ~lane26 are the two one-sided halves of
        // the XOR in lane48; lane143 = lane4 | lane125 equals lane4 | lane26, and lane58 = lane4 &
        // ~lane80 equals lane4 & lane26.
        state.lane125 = state.lane26 & ~state.lane4;
        state.lane143 = state.lane4 | state.lane125;
        state.lane80 = state.lane4 & ~state.lane26;
        state.lane161 = state.lane34 | state.lane80;
        state.lane58 = state.lane4 & ~state.lane80;
        state.lane126 = state.lane34 | state.lane58;
        // lane146 absorbs the unmasked lane111 and passes it through lane148 into lane106; reading
        // lane111 after the ~lane89 step below would change all three.
        state.lane146 = state.lane111 ^ state.lane146;
        state.lane148 = state.lane146 ^ state.lane148;
        state.lane106 = state.lane148 ^ state.lane106;
        // lane111 is narrowed with ~lane89 and XORed with lane11 before lane11 is itself rewritten
        // from lane134 & ~lane111; the order matters because the lane11 on the right of the XOR is
        // its incoming value.
        state.lane111 &= ~state.lane89;
        state.lane111 = state.lane11 ^ state.lane111;
        state.lane11 = state.lane134 & ~state.lane111;
        state.lane11 = state.lane157 ^ state.lane11;
        // A cascade in which each updated lane feeds the next: lane12 finally carries lane11 ^
        // lane97 ^ lane64 ^ lane12 in terms of the values at this point.
        state.lane97 = state.lane11 ^ state.lane97;
        state.lane64 = state.lane97 ^ state.lane64;
        state.lane12 = state.lane64 ^ state.lane12;
        // lane151 is built from the masked lane111, forced to one wherever lane63 is set, then
        // XORed with lane106; lane40 absorbs the result and becomes the selector paired with
        // lane135.
        state.lane151 = state.lane111 ^ state.lane151;
        state.lane151 = state.lane63 | state.lane151;
        state.lane151 = state.lane106 ^ state.lane151;
        state.lane40 = state.lane151 ^ state.lane40;
        // Two duplicated pairs: lane151 and lane106 both receive lane135 & lane40, lane111 and
        // lane64 both lane135 & ~lane40. All four previous contents were consumed above, so these
        // lanes are free to reuse.
        state.lane151 = state.lane135 & state.lane40;
        state.lane106 = state.lane135 & state.lane40;
        state.lane111 = state.lane135 & ~state.lane40;
        state.lane64 = state.lane135 & ~state.lane40;
        // lane153 and lane27 form an XOR cascade from lane73; lane27 is read once, into lane152,
        // before it is reused.
        state.lane153 = state.lane73 ^ state.lane153;
        state.lane27 = state.lane153 ^ state.lane27;
        // The OR followed by XOR with the same lane44 reduces to lane6 & ~lane44: a bit set in
        // both gives 1 ^ 1 = 0, a bit set only in lane6 gives 1 ^ 0 = 1, and a bit clear in lane6
        // gives 0 either way.
        state.lane6 |= state.lane44;
        state.lane6 = state.lane44 ^ state.lane6;
        // lane88 and lane152 cascade from lane6; lane152 is then cleared where lane36 is set and
        // XORed with lane27 before lane23 absorbs it, so lane36 and lane27 are read at their
        // values from before later updates.
        state.lane88 = state.lane6 ^ state.lane88;
        state.lane152 = state.lane88 ^ state.lane152;
        state.lane152 &= ~state.lane36;
        state.lane152 = state.lane27 ^ state.lane152;
        state.lane23 = state.lane152 ^ state.lane23;
        // From here lane23 is the main selector: a long run of lanes is derived as lane23 & x,
        // lane23 & ~x or x ^ (lane23 & x). These read lane23 as updated just above; it is updated
        // again only much further down, and lane103 and lane109 are read here before they are
        // overwritten.
        state.lane152 = state.lane23 & state.lane114;
        state.lane152 = state.lane31 ^ state.lane152;
        // lane61 ^ (lane23 & lane61) reduces to lane61 & ~lane23; it is then cleared where lane7
        // is set, XORed with lane103, and forced to one wherever lane15 is set.
        state.lane27 = state.lane23 & state.lane61;
        state.lane27 = state.lane61 ^ state.lane27;
        state.lane27 &= ~state.lane7;
        state.lane27 = state.lane103 ^ state.lane27;
        state.lane27 = state.lane15 | state.lane27;
        // lane88 is reused for lane164 ^ (lane23 & lane103); lane164 is still its incoming value
        // here and is changed in place only further down.
        state.lane88 = state.lane23 & state.lane103;
        state.lane88 = state.lane164 ^ state.lane88;
        // lane109 ^ (lane23 & lane109) is lane109 & ~lane23; after XOR with lane7 it is folded
        // into lane27, which then keeps this value until it feeds lane144's chain.
        state.lane153 = state.lane23 & state.lane109;
        state.lane153 = state.lane109 ^ state.lane153;
        state.lane153 ^= state.lane7;
        state.lane27 = state.lane153 ^ state.lane27;
        // lane153 is written three times in this stretch; each result is consumed before the next
        // overwrite, this one into lane139, the next kept as lane103 ^ (lane23 & ~lane31) for the
        // lane69 chain.
        state.lane153 = state.lane23 & ~state.lane103;
        state.lane153 = state.lane72 ^ state.lane153;
        state.lane153 ^= state.lane7;
        state.lane139 = state.lane153 ^ state.lane139;
        state.lane153 = state.lane23 & ~state.lane31;
        state.lane153 = state.lane103 ^ state.lane153;
        state.lane73 = state.lane23 & ~state.lane61;
        state.lane73 = state.lane164 ^ state.lane73;
        // lane97 goes through AND-NOT with lane23, XOR with lane28, AND with lane7 and XOR with
        // lane114 before lane137 absorbs it; lane137 is then forced to one wherever lane39 is set.
        state.lane97 = state.lane23 & ~state.lane72;
        state.lane97 = state.lane28 ^ state.lane97;
        state.lane97 = state.lane7 & state.lane97;
        state.lane97 = state.lane114 ^ state.lane97;
        state.lane137 = state.lane97 ^ state.lane137;
        state.lane137 |= state.lane39;
        // lane97 is rebuilt as lane72 ^ (lane23 & lane61), cleared where lane7 is set and XORed
        // with lane88; lane81 absorbs it, is cleared where lane39 is set and mixed with lane139
        // before lane122 absorbs the result.
        state.lane97 = state.lane23 & state.lane61;
        state.lane97 = state.lane72 ^ state.lane97;
        state.lane97 &= ~state.lane7;
        state.lane97 = state.lane88 ^ state.lane97;
        state.lane81 = state.lane97 ^ state.lane81;
        state.lane81 &= ~state.lane39;
        state.lane81 = state.lane139 ^ state.lane81;
        state.lane122 = state.lane81 ^ state.lane122;
        // lane122 now pairs with lane56, lane108, lane18 and lane20. lane81, lane139, lane97,
        // lane88, lane114 and lane11 are repurposed here, and their previous contents were
        // consumed above.
        state.lane81 = state.lane56 & ~state.lane122;
        state.lane139 = state.lane108 & ~state.lane122;
        // lane97 and lane88 both get lane56 & lane139, with lane139 being lane108 & ~lane122; each
        // is later XORed with a different lane.
        state.lane97 = state.lane56 & state.lane139;
        state.lane88 = state.lane56 & state.lane139;
        state.lane72 = state.lane18 & ~state.lane122;
        // lane114 = lane122 & ~lane108 is folded into lane120 first and only then masked by lane56
        // and XORed with lane108; swapping these steps would feed lane120 a different value.
        state.lane114 = state.lane122 & ~state.lane108;
        state.lane120 = state.lane114 ^ state.lane120;
        state.lane114 = state.lane56 & state.lane114;
        state.lane114 = state.lane108 ^ state.lane114;
        state.lane28 = state.lane122 & state.lane20;
        // lane11 here is lane122 ^ lane108 and serves as a local selector until it is replaced by
        // lane122 & lane18 below.
        state.lane11 = state.lane122 ^ state.lane108;
        state.lane157 = state.lane11 ^ state.lane56;
        state.lane148 = state.lane56 & state.lane11;
        state.lane148 = state.lane122 ^ state.lane148;
        state.lane88 = state.lane11 ^ state.lane88;
        // lane11 ^ (lane56 & lane11) reduces to lane11 & ~lane56.
        state.lane146 = state.lane56 & state.lane11;
        state.lane146 = state.lane11 ^ state.lane146;
        state.lane118 = state.lane56 & ~state.lane11;
        // lane117 becomes lane139 ^ (lane56 & lane122) before lane139 is overwritten with lane11 ^
        // (lane56 & lane122); lane117 must come first because it reads the older lane139.
        state.lane117 = state.lane56 & state.lane122;
        state.lane117 = state.lane139 ^ state.lane117;
        state.lane139 = state.lane56 & state.lane122;
        state.lane139 = state.lane11 ^ state.lane139;
        // lane100 = lane108 | lane122 feeds lane118, lane97 and lane74. lane74 reduces stepwise:
        // lane100 & ~lane108 is lane122 & ~lane108, then lane56 & ~that, then XOR with lane11.
        state.lane100 = state.lane108 | state.lane122;
        state.lane118 = state.lane100 ^ state.lane118;
        state.lane97 = state.lane100 ^ state.lane97;
        state.lane74 = state.lane100 & ~state.lane108;
        state.lane74 = state.lane56 & ~state.lane74;
        state.lane74 = state.lane11 ^ state.lane74;
        // lane11 switches from lane122 ^ lane108 to lane122 & lane18; any statement needing the
        // XOR form must stay above this line.
        state.lane11 = state.lane122 & state.lane18;
        state.lane94 = state.lane56 & state.lane122;
        // lane66 = lane122 & lane108 is a shared term: lane87 becomes lane66 ^ (lane56 & ~lane66),
        // which is lane66 | lane56, and lane128 becomes lane108 & ~lane66, which is lane108 &
        // ~lane122.
        state.lane66 = state.lane122 & state.lane108;
        state.lane87 = state.lane56 & ~state.lane66;
        state.lane87 = state.lane66 ^ state.lane87;
        state.lane128 = state.lane108 & ~state.lane66;
        state.lane81 = state.lane128 ^ state.lane81;
        // lane95 and lane25 start from the same lane56 & lane66; only lane25 is XORed with lane122
        // here, while lane95 is finished once lane36 is known.
        state.lane95 = state.lane56 & state.lane66;
        state.lane25 = state.lane56 & state.lane66;
        state.lane25 = state.lane122 ^ state.lane25;
        // lane76 = lane103 ^ (lane23 & ~lane109) uses lane109 at its incoming value; the next step
        // then folds lane23 into lane164 in place.
        state.lane76 = state.lane23 & ~state.lane109;
        state.lane76 = state.lane103 ^ state.lane76;
        state.lane164 ^= state.lane23;
        // lane69 and lane152 both start as lane164 | lane7; lane69 takes lane152's older value
        // first, then lane152 gets lane76 and is forced to one wherever lane15 is set. The order
        // is required because the first XOR reads lane152 before it is overwritten.
        state.lane69 = state.lane164 | state.lane7;
        state.lane69 = state.lane152 ^ state.lane69;
        state.lane152 = state.lane164 | state.lane7;
        state.lane152 = state.lane76 ^ state.lane152;
        state.lane152 = state.lane15 | state.lane152;
        // lane164 is cleared where lane7 is set, XORed with lane73, forced where lane15 is set and
        // XORed with lane69; lane73 is lane164 ^ (lane23 & ~lane61), computed above from lane164's
        // incoming value.
        state.lane164 &= ~state.lane7;
        state.lane164 = state.lane73 ^ state.lane164;
        state.lane164 = state.lane15 | state.lane164;
        state.lane164 = state.lane69 ^ state.lane164;
        // lane69 is reused for lane109 ^ (lane23 & ~lane103), cleared where lane7 is set, XORed
        // with the lane153 kept above and merged into lane152; after clearing by lane39 and XOR
        // with lane164, lane54 absorbs the result.
        state.lane69 = state.lane23 & ~state.lane103;
        state.lane69 = state.lane109 ^ state.lane69;
        state.lane69 &= ~state.lane7;
        state.lane69 = state.lane153 ^ state.lane69;
        state.lane152 = state.lane69 ^ state.lane152;
        state.lane152 &= ~state.lane39;
        state.lane152 = state.lane164 ^ state.lane152;
        state.lane54 = state.lane152 ^ state.lane54;
        // lane152 and lane164 are reused at once for lane54 | lane30 and lane54 & ~lane46; both
        // previous values were consumed by lane54 just above.
        state.lane152 = state.lane54 | state.lane30;
        state.lane164 = state.lane54 & ~state.lane46;
        // lane69 is recomputed as lane73 ^ (lane23 & ~lane103 & ~lane7); lane103 is still its
        // incoming value here, since it is rewritten only further down.
        state.lane69 = state.lane23 & ~state.lane103;
        state.lane69 &= ~state.lane7;
        state.lane69 = state.lane73 ^ state.lane69;
        // lane141, lane137 and lane50 form an XOR cascade; lane50 then becomes the selector for
        // the next block, combined with lane26, lane4 and lane34 and with the lanes derived from
        // them at the top.
        state.lane141 = state.lane69 ^ state.lane141;
        state.lane137 = state.lane141 ^ state.lane137;
        state.lane50 = state.lane137 ^ state.lane50;
        // lane137 = lane143 ^ (lane50 | lane26); lane141 must take lane34 & ~lane137 before
        // lane137 is itself cleared where lane34 is set.
        state.lane137 = state.lane50 | state.lane26;
        state.lane137 = state.lane143 ^ state.lane137;
        state.lane141 = state.lane34 & ~state.lane137;
        state.lane137 &= ~state.lane34;
        // lane104 is still lane26 & lane4 from the top, so lane69 becomes (lane26 & lane4) ^
        // (lane125 & ~lane50), cleared where lane34 is set and XORed with lane50.
        state.lane69 = state.lane125 & ~state.lane50;
        state.lane69 = state.lane104 ^ state.lane69;
        state.lane69 &= ~state.lane34;
        state.lane69 = state.lane50 ^ state.lane69;
        // lane73 = lane34 & (lane58 ^ (lane50 | lane102)), with lane58 = lane4 & lane26 and
        // lane102 = lane4 | lane26 from the top; lane153's value is XORed in a few steps later.
        state.lane73 = state.lane50 | state.lane102;
        state.lane73 = state.lane58 ^ state.lane73;
        state.lane73 = state.lane34 & state.lane73;
        // lane4 ^ (lane4 & ~lane50) reduces to lane4 & lane50, which lane116 absorbs; the next
        // lane153 recomputes the plain AND-NOT because the reduced form has replaced it.
        state.lane153 = state.lane4 & ~state.lane50;
        state.lane153 = state.lane4 ^ state.lane153;
        state.lane116 = state.lane153 ^ state.lane116;
        state.lane153 = state.lane4 & ~state.lane50;
        state.lane153 = state.lane48 ^ state.lane153;
        state.lane126 = state.lane153 ^ state.lane126;
        state.lane73 = state.lane153 ^ state.lane73;
        // lane153 = (lane102 ^ (lane50 | lane48)) & ~lane34, later XORed with lane102's updated
        // form.
        state.lane153 = state.lane50 | state.lane48;
        state.lane153 = state.lane102 ^ state.lane153;
        state.lane153 &= ~state.lane34;
        // lane109 and lane76 both become lane48 ^ (lane50 | x), with x being lane58 and lane125;
        // both previous values were consumed above.
        state.lane109 = state.lane50 | state.lane58;
        state.lane109 = state.lane48 ^ state.lane109;
        state.lane76 = state.lane50 | state.lane125;
        state.lane76 = state.lane48 ^ state.lane76;
        // lane77 ends as lane26 ^ (lane125 & ~lane50), kept only where lane34 is set.
        state.lane77 = state.lane125 & ~state.lane50;
        state.lane77 = state.lane26 ^ state.lane77;
        state.lane77 &= state.lane34;
        // lane163 = (lane104 ^ (lane143 & ~lane50)) & ~lane34; the narrowed lane125 is XORed in
        // below.
        state.lane163 = state.lane143 & ~state.lane50;
        state.lane163 = state.lane104 ^ state.lane163;
        state.lane163 &= ~state.lane34;
        // lane58 is widened to lane50 | lane58 only after every earlier use of the narrower form;
        // lane141 absorbs the XOR with lane26 before lane58 is masked and XORed with lane50.
        state.lane58 = state.lane50 | state.lane58;
        state.lane58 = state.lane26 ^ state.lane58;
        state.lane141 = state.lane58 ^ state.lane141;
        state.lane58 &= ~state.lane34;
        state.lane58 = state.lane50 ^ state.lane58;
        // lane104 is rebuilt as lane26 ^ (lane50 | lane125); lane112 takes its AND with lane34
        // before lane104 becomes lane34 | lane104, and the OR form is XORed with lane109.
        state.lane104 = state.lane50 | state.lane125;
        state.lane104 = state.lane26 ^ state.lane104;
        state.lane112 = state.lane34 & state.lane104;
        state.lane104 = state.lane34 | state.lane104;
        state.lane104 = state.lane109 ^ state.lane104;
        // lane102 = lane125 ^ (lane50 | lane102) is added to both lane153 and lane112; narrowing
        // lane125 before this point would change lane102.
        state.lane102 = state.lane50 | state.lane102;
        state.lane102 = state.lane125 ^ state.lane102;
        state.lane153 = state.lane102 ^ state.lane153;
        state.lane112 = state.lane102 ^ state.lane112;
        // lane125 is narrowed to lane125 & ~lane50 only after all reads of its wider value;
        // lane163 and lane161 then absorb the narrowed one.
        state.lane125 &= ~state.lane50;
        state.lane163 = state.lane125 ^ state.lane163;
        state.lane161 = state.lane125 ^ state.lane161;
        // lane48 chain: lane48 & ~lane50, XOR lane143, clear where lane34 is set, XOR lane80;
        // lane80 is narrowed only afterwards and then folded into lane137.
        state.lane48 &= ~state.lane50;
        state.lane48 = state.lane143 ^ state.lane48;
        state.lane48 &= ~state.lane34;
        state.lane48 = state.lane80 ^ state.lane48;
        state.lane80 &= ~state.lane50;
        state.lane137 = state.lane80 ^ state.lane137;
        // lane103 is finally overwritten with lane23 & lane103 & ~lane7; every earlier read used
        // its incoming value. lane144 absorbs it, is forced to one wherever lane39 is set and
        // XORed with lane27 before lane32 takes the result.
        state.lane103 = state.lane23 & state.lane103;
        state.lane103 &= ~state.lane7;
        state.lane144 = state.lane103 ^ state.lane144;
        state.lane144 = state.lane39 | state.lane144;
        state.lane144 = state.lane27 ^ state.lane144;
        state.lane32 = state.lane144 ^ state.lane32;
        // lane32 now selects with lane40, lane135, lane149, lane16 and lane8. lane144 is
        // overwritten with lane16 & lane32, a value read again near the end of the method.
        state.lane144 = state.lane16 & state.lane32;
        // lane27 = lane32 & ~lane40 feeds lane103 and lane151 before it is replaced by lane135 &
        // lane27; both uses must precede the overwrite.
        state.lane27 = state.lane32 & ~state.lane40;
        state.lane103 = state.lane135 & state.lane27;
        state.lane151 = state.lane27 ^ state.lane151;
        // lane80 and lane143 both get lane149 & lane151; lane125 becomes lane151 ^ (lane149 &
        // ~lane151), which is lane151 | lane149.
        state.lane80 = state.lane149 & state.lane151;
        state.lane143 = state.lane149 & state.lane151;
        state.lane125 = state.lane149 & ~state.lane151;
        state.lane125 = state.lane151 ^ state.lane125;
        state.lane27 = state.lane135 & state.lane27;
        // lane102 = lane16 & ~lane32 & lane8; the old lane102 was consumed above.
        state.lane102 = state.lane16 & ~state.lane32;
        state.lane102 &= state.lane8;
        // lane109 = lane32 | lane40 is a shared term: lane111 absorbs it, and it feeds lane151,
        // lane150 and lane92 below until lane109 is reused.
        state.lane109 = state.lane32 | state.lane40;
        state.lane111 = state.lane109 ^ state.lane111;
        // lane93 and lane90 read lane111 before it is cleared where lane149 is set; lane90 is
        // lane151 ^ (lane149 & ~lane111).
        state.lane93 = state.lane149 & state.lane111;
        state.lane90 = state.lane149 & ~state.lane111;
        state.lane90 = state.lane151 ^ state.lane90;
        state.lane111 &= ~state.lane149;
        // lane150 is written with lane135 & lane109 just before lane151 reads it; lane150 is then
        // reused for (lane109 ^ lane135) & ~lane149.
        state.lane151 = state.lane149 & ~state.lane109;
        state.lane150 = state.lane135 & state.lane109;
        state.lane151 = state.lane150 ^ state.lane151;
        state.lane150 = state.lane109 ^ state.lane135;
        state.lane150 &= ~state.lane149;
        // lane92 = lane40 ^ (lane135 & ~lane109) is added to lane143, then lane92 becomes lane109
        // & ~lane40, which with lane109 = lane32 | lane40 equals lane32 & ~lane40.
        state.lane92 = state.lane135 & ~state.lane109;
        state.lane92 = state.lane40 ^ state.lane92;
        state.lane143 = state.lane92 ^ state.lane143;
        state.lane92 = state.lane109 & ~state.lane40;
        // lane1 = lane92 ^ lane135; lane78 takes lane149 & ~lane1 before lane1 is narrowed to
        // lane149 & lane1.
        state.lane1 = state.lane92 ^ state.lane135;
        state.lane78 = state.lane149 & ~state.lane1;
        state.lane1 = state.lane149 & state.lane1;
        // lane103 is lane135 & lane32 & ~lane40 from above, XORed with lane92; the sum goes into
        // lane111 and lane13.
        state.lane103 = state.lane92 ^ state.lane103;
        state.lane111 = state.lane103 ^ state.lane111;
        state.lane13 = state.lane103 ^ state.lane13;
        // lane32 ^ (lane16 & ~lane32) reduces to lane32 | lane16, so lane92 ends as lane8 &
        // ~(lane32 | lane16). Example per bit: lane32 = 0, lane16 = 0, lane8 = 1 gives 1; any set
        // bit in lane32 or lane16 gives 0.
        state.lane92 = state.lane16 & ~state.lane32;
        state.lane92 = state.lane32 ^ state.lane92;
        state.lane92 = state.lane8 & ~state.lane92;
        // lane86 = lane16 & lane32 and lane166 = lane135 & lane40 & lane32; lane166 through
        // lane171 are first written in this method before being read, so their incoming values are
        // never used.
        state.lane86 = state.lane16 & state.lane32;
        state.lane166 = state.lane40 & state.lane32;
        state.lane166 = state.lane135 & state.lane166;
        state.lane167 = state.lane32 ^ state.lane40;
        state.lane168 = state.lane135 & ~state.lane167;
        // lane64 (lane135 & ~lane40) absorbs lane167 and lane149; lane106 (lane135 & lane40)
        // absorbs lane167 and is added into lane80.
        state.lane64 = state.lane167 ^ state.lane64;
        state.lane64 ^= state.lane149;
        state.lane106 = state.lane167 ^ state.lane106;
        state.lane80 = state.lane106 ^ state.lane80;
        // lane106 and lane109 are rebuilt from the same lane135 & ~lane167 term, equal to lane168;
        // lane106 is XORed with lane109's older value, lane32 | lane40, and masked by lane149,
        // while lane109 becomes lane167 ^ that term and goes into lane78.
        state.lane106 = state.lane135 & ~state.lane167;
        state.lane106 = state.lane109 ^ state.lane106;
        state.lane106 = state.lane149 & state.lane106;
        state.lane109 = state.lane135 & ~state.lane167;
        state.lane109 = state.lane167 ^ state.lane109;
        state.lane78 = state.lane109 ^ state.lane78;
        // lane109 is reused for lane40 & ~lane32, added to lane168, which then goes into lane106,
        // and to lane27, which is spread into lane150, lane1 and lane93.
        state.lane109 = state.lane40 & ~state.lane32;
        state.lane168 = state.lane109 ^ state.lane168;
        state.lane106 = state.lane168 ^ state.lane106;
        state.lane27 = state.lane109 ^ state.lane27;
        state.lane150 = state.lane27 ^ state.lane150;
        state.lane1 = state.lane27 ^ state.lane1;
        state.lane93 = state.lane27 ^ state.lane93;
        // lane27 = lane166 ^ (lane149 & ~(lane135 & ~lane32)); lane166 is replaced by lane8 &
        // ~lane32 right after this read.
        state.lane27 = state.lane135 & ~state.lane32;
        state.lane27 = state.lane149 & ~state.lane27;
        state.lane27 = state.lane166 ^ state.lane27;
        state.lane166 = state.lane8 & ~state.lane32;
        // lane60 is read at its incoming value and only then narrowed to lane6 & lane60; lane6
        // here is the masked value from the top. lane98 and lane3 absorb the chain, and lane3
        // becomes the next selector.
        state.lane109 = state.lane60 & ~state.lane6;
        state.lane109 = state.lane52 & ~state.lane109;
        state.lane60 = state.lane6 & state.lane60;
        state.lane60 = state.lane83 ^ state.lane60;
        state.lane109 = state.lane60 ^ state.lane109;
        state.lane98 = state.lane109 ^ state.lane98;
        state.lane3 = state.lane98 ^ state.lane3;
        // From here lane3 pairs with lane154, lane49, lane134, lane96 and lane41; lane147, lane35
        // and lane82 each start from a value with lane3's bits cleared and are then combined with
        // lane154.
        state.lane147 &= ~state.lane3;
        state.lane147 = state.lane35 ^ state.lane147;
        state.lane147 = state.lane154 & ~state.lane147;
        state.lane35 = state.lane142 & ~state.lane3;
        state.lane35 = state.lane19 ^ state.lane35;
        state.lane35 &= state.lane154;
        state.lane98 = state.lane49 & state.lane3;
        state.lane98 &= ~state.lane96;
        // lane109 = lane134 & lane3 is read twice: lane60 takes lane49 & lane109 & ~lane96, then
        // lane109 narrows to lane49 & lane109; the AND-NOT step must come first.
        state.lane109 = state.lane134 & state.lane3;
        state.lane60 = state.lane49 & state.lane109;
        state.lane60 &= ~state.lane96;
        state.lane109 = state.lane49 & state.lane109;
        // lane136 and lane17 are ORed with lane3 and XORed with lane123 and lane133, both still
        // their incoming values here and rewritten below.
        state.lane136 = state.lane3 | state.lane136;
        state.lane136 = state.lane123 ^ state.lane136;
        state.lane17 = state.lane3 | state.lane17;
        state.lane17 = state.lane133 ^ state.lane17;
        state.lane82 &= ~state.lane3;
        state.lane82 = state.lane68 ^ state.lane82;
        state.lane82 = state.lane154 & ~state.lane82;
        state.lane82 = state.lane136 ^ state.lane82;
        // lane136 is reused for lane134 & ~lane3; lane68 and lane133 both take lane49 & lane136,
        // and lane109 becomes (lane136 ^ lane109) & ~lane96.
        state.lane136 = state.lane134 & ~state.lane3;
        state.lane68 = state.lane49 & state.lane136;
        state.lane133 = state.lane49 & state.lane136;
        state.lane109 = state.lane136 ^ state.lane109;
        state.lane109 &= ~state.lane96;
        // With lane136 = lane134 & ~lane3, lane3 | lane136 equals lane134 | lane3; lane123 and
        // lane136 both take its AND with lane49, and only lane136 is then XORed with lane3.
        state.lane136 = state.lane3 | state.lane136;
        state.lane123 = state.lane49 & state.lane136;
        state.lane136 = state.lane49 & state.lane136;
        state.lane136 = state.lane3 ^ state.lane136;
        state.lane98 = state.lane136 ^ state.lane98;
        // lane136 is switched to lane3 & ~lane134 and keeps that value while it forms lane68,
        // lane83, lane6, lane52, lane167 and lane65 below.
        state.lane136 = state.lane3 & ~state.lane134;
        state.lane68 = state.lane136 ^ state.lane68;
        state.lane68 = state.lane96 & state.lane68;
        state.lane68 = state.lane3 ^ state.lane68;
        state.lane68 = state.lane41 & state.lane68;
        state.lane83 = state.lane49 & ~state.lane136;
        state.lane6 = state.lane136 & ~state.lane96;
        // lane3 & ~lane136 reduces to lane3 & lane134, so lane168 is lane49 & ~(lane3 & lane134).
        state.lane52 = state.lane3 & ~state.lane136;
        state.lane168 = state.lane49 & ~state.lane52;
        // lane167 = lane136 ^ (lane49 & ~lane136) is lane136 | lane49; lane169 = lane41 & (lane167
        // ^ (lane96 & ~lane167)), which is lane41 & (lane167 | lane96).
        state.lane167 = state.lane49 & ~state.lane136;
        state.lane167 = state.lane136 ^ state.lane167;
        state.lane169 = state.lane96 & ~state.lane167;
        state.lane169 = state.lane167 ^ state.lane169;
        state.lane169 = state.lane41 & state.lane169;
        // lane6 (lane136 & ~lane96) is XORed with lane167 before being reused; lane65 then
        // combines it with lane136 ^ lane65, lane41 and lane57.
        state.lane6 = state.lane167 ^ state.lane6;
        state.lane65 = state.lane136 ^ state.lane65;
        state.lane65 = state.lane41 & ~state.lane65;
        state.lane65 = state.lane6 ^ state.lane65;
        state.lane65 = state.lane57 & ~state.lane65;
        // lane6 = lane134 | lane3 is read by lane136 (ORed with lane96) before lane6 becomes
        // lane134 ^ (lane49 & ~lane6), the value lane167 and lane52 use below.
        state.lane6 = state.lane134 | state.lane3;
        state.lane136 = state.lane6 | state.lane96;
        state.lane6 = state.lane49 & ~state.lane6;
        state.lane6 = state.lane134 ^ state.lane6;
        state.lane167 = state.lane6 & ~state.lane96;
        state.lane167 = state.lane134 ^ state.lane167;
        state.lane167 = state.lane41 & ~state.lane167;
        // lane170 = lane52 ^ (lane49 & lane3) gives lane52 its new value lane170 ^ lane96 before
        // lane170 is ORed with lane96.
        state.lane170 = state.lane49 & state.lane3;
        state.lane170 = state.lane52 ^ state.lane170;
        state.lane52 = state.lane170 ^ state.lane96;
        state.lane170 |= state.lane96;
        // lane171 = lane134 ^ (lane49 & lane3) is added into lane136, which then becomes lane41 &
        // ~lane136.
        state.lane171 = state.lane49 & state.lane3;
        state.lane171 = state.lane134 ^ state.lane171;
        state.lane136 = state.lane171 ^ state.lane136;
        state.lane136 = state.lane41 & ~state.lane136;
        // lane59 uses lane145's incoming value; lane145 is overwritten with lane134 ^ lane3 on the
        // next step, and that XOR is read by lane171, lane52, lane168, lane83, lane123 and lane49
        // further down.
        state.lane59 &= ~state.lane3;
        state.lane59 = state.lane145 ^ state.lane59;
        state.lane145 = state.lane134 ^ state.lane3;
        // lane171 is built inside out: lane49 & ~lane145, AND lane96, XOR lane3, then lane41 &
        // ~that, XOR lane52; lane52 here is lane170 ^ lane96 from above.
        state.lane171 = state.lane49 & ~state.lane145;
        state.lane171 = state.lane96 & state.lane171;
        state.lane171 = state.lane3 ^ state.lane171;
        state.lane171 = state.lane41 & ~state.lane171;
        state.lane171 = state.lane52 ^ state.lane171;
        // lane52 is reused for lane57 & ~(lane60 ^ (lane41 & (lane6 ^ (lane145 & ~lane96))));
        // lane167's later result is XORed into it before lane105 absorbs it.
        state.lane52 = state.lane145 & ~state.lane96;
        state.lane52 = state.lane6 ^ state.lane52;
        state.lane52 = state.lane41 & state.lane52;
        state.lane52 = state.lane60 ^ state.lane52;
        state.lane52 = state.lane57 & ~state.lane52;
        // lane168, lane170 and lane68 cascade; lane83 then takes lane145 and is added into
        // lane136, which is masked by lane57 and XORed with lane171 before lane36 absorbs it.
        state.lane168 = state.lane145 ^ state.lane168;
        state.lane170 = state.lane168 ^ state.lane170;
        state.lane68 = state.lane170 ^ state.lane68;
        state.lane83 = state.lane145 ^ state.lane83;
        state.lane136 = state.lane83 ^ state.lane136;
        state.lane136 &= state.lane57;
        state.lane136 = state.lane171 ^ state.lane136;
        // lane36 is updated in place and becomes the selector for a long block; most lanes below
        // are x | lane36 or x & ~lane36, XORed with a partner and often masked by lane132 or
        // lane12. The lane152 chain near the top read lane36 at its previous value.
        state.lane36 = state.lane136 ^ state.lane36;
        state.lane114 = state.lane36 | state.lane114;
        state.lane114 = state.lane120 ^ state.lane114;
        // lane114 ends as lane132 & (lane120 ^ (lane36 | lane114)); it is later XORed with
        // lane66's result.
        state.lane114 = state.lane132 & state.lane114;
        state.lane95 = state.lane36 | state.lane95;
        state.lane95 = state.lane88 ^ state.lane95;
        // lane88 becomes lane132 & ~(lane25 ^ (lane36 | lane157)) and is then XORed with lane128's
        // newer value, lane74 ^ (lane139 & ~lane36), so lane128 must be rewritten between these
        // steps.
        state.lane88 = state.lane36 | state.lane157;
        state.lane88 = state.lane25 ^ state.lane88;
        state.lane88 = state.lane132 & ~state.lane88;
        // lane128 is used twice in succession: first as lane81 ^ (lane36 | lane128), added into
        // lane100, then replaced by lane74 ^ (lane139 & ~lane36).
        state.lane128 = state.lane36 | state.lane128;
        state.lane128 = state.lane81 ^ state.lane128;
        state.lane100 = state.lane36 | state.lane100;
        state.lane100 = state.lane120 ^ state.lane100;
        state.lane100 = state.lane132 & ~state.lane100;
        state.lane100 = state.lane128 ^ state.lane100;
        state.lane128 = state.lane139 & ~state.lane36;
        state.lane128 = state.lane74 ^ state.lane128;
        state.lane88 = state.lane128 ^ state.lane88;
        // lane127 and lane128 here both turn on lane122: lane127 is lane122 | (lane18 ^ (lane127 &
        // ~lane36)), lane128 is lane122 & (lane20 ^ (lane36 | lane18)).
        state.lane127 &= ~state.lane36;
        state.lane127 = state.lane18 ^ state.lane127;
        state.lane127 = state.lane122 | state.lane127;
        state.lane128 = state.lane36 | state.lane18;
        state.lane128 = state.lane20 ^ state.lane128;
        state.lane128 = state.lane122 & state.lane128;
        // lane81 = lane132 & (lane87 ^ (lane36 | lane81)), with lane87 being lane66 | lane56 from
        // above; lane87 is only then replaced by lane18 ^ (lane113 & ~lane36).
        state.lane81 = state.lane36 | state.lane81;
        state.lane81 = state.lane87 ^ state.lane81;
        state.lane81 = state.lane132 & state.lane81;
        state.lane87 = state.lane113 & ~state.lane36;
        state.lane87 = state.lane18 ^ state.lane87;
        // lane11 (lane122 & lane18) absorbs lane20 ^ (lane36 | lane119) and then becomes lane12 &
        // ~lane11.
        state.lane146 = state.lane36 | state.lane146;
        state.lane146 = state.lane157 ^ state.lane146;
        state.lane119 = state.lane36 | state.lane119;
        state.lane119 = state.lane20 ^ state.lane119;
        state.lane11 = state.lane119 ^ state.lane11;
        state.lane11 = state.lane12 & ~state.lane11;
        // lane157 is reused for lane155 ^ (lane36 | lane140); it feeds lane72 and lane28, and
        // lane155 is rewritten afterwards.
        state.lane157 = state.lane36 | state.lane140;
        state.lane157 = state.lane155 ^ state.lane157;
        state.lane72 = state.lane157 ^ state.lane72;
        state.lane72 = state.lane12 & ~state.lane72;
        state.lane28 = state.lane157 ^ state.lane28;
        // lane157 = lane97 ^ (lane132 & ~(lane97 ^ lane36)) gives lane97 where lane132 is clear
        // and ~lane36 where it is set. Example: lane97 = 1, lane36 = 0, lane132 = 1 gives 1 ^ 0 =
        // 1, the complement of lane36.
        state.lane157 = state.lane97 ^ state.lane36;
        state.lane157 = state.lane132 & ~state.lane157;
        state.lane157 = state.lane97 ^ state.lane157;
        // lane97 is reused for lane4 ^ (lane36 | lane18); lane155 becomes lane12 & (lane4 ^
        // (lane97 & ~lane122)), and lane127 absorbs lane97.
        state.lane97 = state.lane36 | state.lane18;
        state.lane97 = state.lane4 ^ state.lane97;
        state.lane155 = state.lane97 & ~state.lane122;
        state.lane155 = state.lane4 ^ state.lane155;
        state.lane155 = state.lane12 & state.lane155;
        state.lane127 = state.lane97 ^ state.lane127;
        state.lane72 = state.lane127 ^ state.lane72;
        // lane127 takes lane72 & lane124 before lane72 becomes lane124 | lane72; both forms are
        // XORed with lane155 below.
        state.lane127 = state.lane72 & state.lane124;
        state.lane72 = state.lane124 | state.lane72;
        // lane94 (lane56 & lane122) ends as lane95 ^ (lane132 & ~(lane94 & lane36)), with lane95
        // already carrying lane36 | lane95.
        state.lane94 &= state.lane36;
        state.lane94 = state.lane132 & ~state.lane94;
        state.lane94 = state.lane95 ^ state.lane94;
        // lane113 ends as lane87 ^ (lane122 | (lane140 ^ (lane113 & ~lane36))) and is added to
        // lane11; lane113 takes lane124 | lane11 before lane11 is narrowed to lane11 & lane124.
        state.lane113 &= ~state.lane36;
        state.lane113 = state.lane140 ^ state.lane113;
        state.lane113 = state.lane122 | state.lane113;
        state.lane113 = state.lane87 ^ state.lane113;
        state.lane11 = state.lane113 ^ state.lane11;
        state.lane113 = state.lane124 | state.lane11;
        state.lane11 &= state.lane124;
        // (lane36 | lane18) ^ lane18 reduces to lane36 & ~lane18; lane18 is then overwritten with
        // lane119 ^ (lane87 | lane122), so later statements see only this new lane18.
        state.lane87 = state.lane36 | state.lane18;
        state.lane87 = state.lane18 ^ state.lane87;
        state.lane18 = state.lane87 | state.lane122;
        state.lane18 = state.lane119 ^ state.lane18;
        // lane155 collects lane18, then lane127 and lane72 each collect lane155, and lane53 and
        // lane63 absorb them; lane63 was read at its previous value near the top.
        state.lane155 = state.lane18 ^ state.lane155;
        state.lane127 = state.lane155 ^ state.lane127;
        state.lane53 = state.lane127 ^ state.lane53;
        state.lane72 = state.lane155 ^ state.lane72;
        state.lane63 = state.lane72 ^ state.lane63;
        // lane128 = lane28 ^ (lane12 & ~(lane87 ^ lane128)); it is added to lane113 (absorbed by
        // lane75) and to lane11, which is finally XORed with lane49.
        state.lane128 = state.lane87 ^ state.lane128;
        state.lane128 = state.lane12 & ~state.lane128;
        state.lane128 = state.lane28 ^ state.lane128;
        state.lane113 = state.lane128 ^ state.lane113;
        state.lane75 = state.lane113 ^ state.lane75;
        state.lane11 = state.lane128 ^ state.lane11;
        state.lane11 ^= state.lane49;
        // lane66 = lane139 ^ (lane36 & ~lane66) uses lane66 = lane122 & lane108 from above and
        // finishes lane114.
        state.lane66 = state.lane36 & ~state.lane66;
        state.lane66 = state.lane139 ^ state.lane66;
        state.lane114 = state.lane66 ^ state.lane114;
        // lane117 and lane148 are first cleared where lane36 is set; lane117 then ends as lane132
        // & ~(lane118 ^ lane117), and lane148 as lane146 ^ (lane132 & ~lane148).
        state.lane117 &= ~state.lane36;
        state.lane117 = state.lane118 ^ state.lane117;
        state.lane117 = state.lane132 & ~state.lane117;
        // lane139 is rewritten to lane56 ^ (lane36 | lane139) only after lane66 has read its
        // previous value; lane81 absorbs it.
        state.lane139 = state.lane36 | state.lane139;
        state.lane139 = state.lane56 ^ state.lane139;
        state.lane81 = state.lane139 ^ state.lane81;
        state.lane148 &= ~state.lane36;
        state.lane148 = state.lane132 & ~state.lane148;
        state.lane148 = state.lane146 ^ state.lane148;
        // A cascade into lane105: lane105 gains lane145 ^ lane123 ^ lane109 ^ lane167 ^ lane52 in
        // terms of their values here.
        state.lane123 = state.lane145 ^ state.lane123;
        state.lane109 = state.lane123 ^ state.lane109;
        state.lane167 = state.lane109 ^ state.lane167;
        state.lane52 = state.lane167 ^ state.lane52;
        state.lane105 = state.lane52 ^ state.lane105;
        // lane105 becomes the selector with lane10, lane34, lane2, lane26 and lane135; lane71
        // takes lane105 and is cleared where lane2 is set before it is completed with lane118.
        state.lane71 = state.lane105 ^ state.lane71;
        state.lane71 &= ~state.lane2;
        // lane52 = lane26 & (lane105 ^ (lane10 & ~lane105)), which is lane26 & (lane105 | lane10).
        state.lane52 = state.lane10 & ~state.lane105;
        state.lane52 = state.lane105 ^ state.lane52;
        state.lane52 = state.lane26 & state.lane52;
        state.lane167 = state.lane10 & ~state.lane105;
        state.lane109 = state.lane34 ^ state.lane105;
        state.lane123 = state.lane10 & ~state.lane109;
        state.lane146 = state.lane10 & state.lane105;
        state.lane139 = state.lane26 & ~state.lane105;
        // lane118 = lane34 | lane105 is read by lane71, lane66, lane128, lane113, lane123 and
        // lane28 before it is narrowed to lane118 & ~lane105, which equals lane34 & ~lane105.
        state.lane118 = state.lane34 | state.lane105;
        state.lane71 = state.lane118 ^ state.lane71;
        state.lane71 = state.lane26 & state.lane71;
        state.lane66 = state.lane118 & ~state.lane2;
        state.lane128 = state.lane118 ^ state.lane10;
        state.lane113 = state.lane10 & state.lane118;
        state.lane123 = state.lane118 ^ state.lane123;
        state.lane123 = state.lane2 & ~state.lane123;
        // lane28 = lane128 ^ (lane2 | (lane105 ^ (lane10 & lane118))), with lane128 = lane118 ^
        // lane10; lane128 is then reused for lane10 & ~lane118 & ~lane2.
        state.lane28 = state.lane10 & state.lane118;
        state.lane28 = state.lane105 ^ state.lane28;
        state.lane28 = state.lane2 | state.lane28;
        state.lane28 = state.lane128 ^ state.lane28;
        state.lane128 = state.lane10 & ~state.lane118;
        state.lane128 &= ~state.lane2;
        state.lane118 &= ~state.lane105;
        // lane167 (lane10 & ~lane105) absorbs the narrowed lane118; lane87 and lane43 take it
        // before lane167 is reused for lane105 & lane34.
        state.lane167 = state.lane118 ^ state.lane167;
        state.lane87 = state.lane2 | state.lane167;
        state.lane43 = state.lane167 ^ state.lane43;
        state.lane43 = state.lane26 & state.lane43;
        // lane167 = lane105 & lane34 is shared by lane158, lane113, lane70, lane123 and lane146,
        // and after an XOR with lane10 also by lane72, lane28 and lane66.
        state.lane167 = state.lane105 & state.lane34;
        state.lane158 = state.lane167 ^ state.lane158;
        state.lane158 &= ~state.lane2;
        state.lane158 = state.lane118 ^ state.lane158;
        state.lane113 = state.lane167 ^ state.lane113;
        state.lane118 = state.lane2 | state.lane113;
        // lane70 is read three times after absorbing lane167: lane72 and lane158 both take lane70
        // & ~lane2, lane155 takes lane2 | lane70, and then lane70 itself is cleared where lane2 is
        // set.
        state.lane70 = state.lane167 ^ state.lane70;
        state.lane72 = state.lane70 & ~state.lane2;
        state.lane155 = state.lane2 | state.lane70;
        state.lane155 = state.lane26 & ~state.lane155;
        state.lane155 = state.lane158 ^ state.lane155;
        // lane155 and lane70 are both finished as lane135 & ~x, keeping a bit only where lane135
        // is set and the inner value is clear.
        state.lane155 = state.lane135 & ~state.lane155;
        state.lane158 = state.lane70 & ~state.lane2;
        state.lane158 = state.lane167 ^ state.lane158;
        state.lane70 &= ~state.lane2;
        state.lane70 = state.lane113 ^ state.lane70;
        state.lane70 = state.lane26 & state.lane70;
        state.lane70 = state.lane123 ^ state.lane70;
        state.lane70 = state.lane135 & ~state.lane70;
        // lane123 = lane167 ^ (lane10 & lane167), which is lane167 & ~lane10; lane146 absorbs
        // lane167 and passes it through lane87 and lane139 into lane70 before lane39 absorbs the
        // total.
        state.lane123 = state.lane10 & state.lane167;
        state.lane123 = state.lane167 ^ state.lane123;
        state.lane146 = state.lane167 ^ state.lane146;
        state.lane87 = state.lane146 ^ state.lane87;
        state.lane139 = state.lane87 ^ state.lane139;
        state.lane70 = state.lane139 ^ state.lane70;
        // lane39 is updated here; every earlier selection on lane39 used its previous value, and
        // the lane7 and lane47 steps below use this one.
        state.lane39 = state.lane70 ^ state.lane39;
        // lane167 ^= lane10 turns it into (lane105 & lane34) ^ lane10, which lane72, lane28 and
        // lane66 then read.
        state.lane167 ^= state.lane10;
        state.lane72 = state.lane167 ^ state.lane72;
        state.lane72 = state.lane26 & ~state.lane72;
        state.lane72 = state.lane28 ^ state.lane72;
        // lane28 = lane72 ^ (lane135 & ~(lane158 ^ (lane26 & (lane123 ^ (lane167 & ~lane2)))));
        // lane134 absorbs it, so reads of lane134 below see the new value while those above saw
        // the old one.
        state.lane28 = state.lane167 & ~state.lane2;
        state.lane28 = state.lane123 ^ state.lane28;
        state.lane28 = state.lane26 & state.lane28;
        state.lane28 = state.lane158 ^ state.lane28;
        state.lane28 = state.lane135 & ~state.lane28;
        state.lane28 = state.lane72 ^ state.lane28;
        state.lane134 = state.lane28 ^ state.lane134;
        // lane66 (lane118 & ~lane2, taken while lane118 was still lane34 | lane105) absorbs
        // lane167, then lane71 and lane155 cascade into lane45.
        state.lane66 = state.lane167 ^ state.lane66;
        state.lane71 = state.lane66 ^ state.lane71;
        state.lane155 = state.lane71 ^ state.lane155;
        state.lane45 = state.lane155 ^ state.lane45;
        // lane155 is reused for lane105 & ~lane34; lane71 takes lane10 & lane155, and lane155
        // itself later narrows with lane10 before the XOR with lane109 (lane34 ^ lane105).
        state.lane155 = state.lane105 & ~state.lane34;
        state.lane71 = state.lane10 & state.lane155;
        state.lane71 = state.lane34 ^ state.lane71;
        // lane128 (lane10 & ~lane118 & ~lane2, computed with the wide lane118) absorbs lane71;
        // lane43 absorbs it and becomes lane135 & lane43.
        state.lane128 = state.lane71 ^ state.lane128;
        state.lane43 = state.lane128 ^ state.lane43;
        state.lane43 = state.lane135 & state.lane43;
        state.lane155 = state.lane10 & state.lane155;
        // lane118 here is lane2 | lane113 from above; it, lane52 and lane43 cascade into lane33.
        state.lane155 = state.lane109 ^ state.lane155;
        state.lane118 = state.lane155 ^ state.lane118;
        state.lane52 = state.lane118 ^ state.lane52;
        state.lane43 = state.lane52 ^ state.lane43;
        state.lane33 = state.lane43 ^ state.lane33;
        // lane49 becomes lane49 ^ lane145 ^ lane96, with lane145 = lane134 ^ lane3 computed while
        // lane134 still had its old value; lane96 is also still its incoming value.
        state.lane49 = state.lane145 ^ state.lane49;
        state.lane49 ^= state.lane96;
        // lane169, lane65 and lane14 cascade; lane14 is then the mask for lane107, which becomes
        // lane56 ^ (lane107 & ~lane14).
        state.lane169 = state.lane49 ^ state.lane169;
        state.lane65 = state.lane169 ^ state.lane65;
        state.lane14 = state.lane65 ^ state.lane14;
        state.lane107 &= ~state.lane14;
        state.lane107 = state.lane56 ^ state.lane107;
        // lane65 is reused for (lane17 ^ (lane154 & ~(lane130 ^ (lane3 | lane79)))) & ~lane129;
        // lane79 and lane130 are read at their incoming values.
        state.lane65 = state.lane3 | state.lane79;
        state.lane65 = state.lane130 ^ state.lane65;
        state.lane65 = state.lane154 & ~state.lane65;
        state.lane65 = state.lane17 ^ state.lane65;
        state.lane65 &= ~state.lane129;
        // lane79 is replaced by lane3 & ~lane79 right after its only earlier read; it is read
        // again when lane85 is rebuilt further down.
        state.lane79 = state.lane3 & ~state.lane79;
        // lane160 and lane59 each pass through lane154 & ~x; lane59 here reads lane156's incoming
        // value, and lane160 takes the lane59 built from lane145's incoming value.
        state.lane160 &= ~state.lane3;
        state.lane160 = state.lane154 & ~state.lane160;
        state.lane160 = state.lane59 ^ state.lane160;
        state.lane59 = state.lane3 & ~state.lane156;
        state.lane59 = state.lane142 ^ state.lane59;
        state.lane59 = state.lane154 & ~state.lane59;
        // lane147 (lane154 & ~(lane35 ^ (lane147 & ~lane3))) absorbs lane165 & ~lane3 and is
        // forced to one wherever lane129 is set.
        state.lane165 &= ~state.lane3;
        state.lane147 = state.lane165 ^ state.lane147;
        state.lane147 = state.lane129 | state.lane147;
        // lane110 = lane91 ^ (lane3 | lane110) uses lane91's incoming value; lane138 absorbs it,
        // lane65 absorbs lane138, and lane42 absorbs lane65.
        state.lane110 = state.lane3 | state.lane110;
        state.lane110 = state.lane91 ^ state.lane110;
        state.lane138 = state.lane110 ^ state.lane138;
        state.lane65 = state.lane138 ^ state.lane65;
        state.lane42 = state.lane65 ^ state.lane42;
        // lane42 now masks lanes built from lane50: lane126, lane153, lane48, lane116, lane77,
        // lane161 and lane69 are each cleared where lane42 is set or ORed with it, then XORed with
        // a partner, several also combined with lane124.
        state.lane126 &= ~state.lane42;
        state.lane126 = state.lane137 ^ state.lane126;
        state.lane126 = state.lane124 | state.lane126;
        state.lane153 &= ~state.lane42;
        state.lane153 = state.lane141 ^ state.lane153;
        state.lane48 = state.lane42 | state.lane48;
        state.lane48 = state.lane73 ^ state.lane48;
        state.lane126 = state.lane48 ^ state.lane126;
        // lane7 absorbs lane126 here, after every selection on its previous value. The lanes below
        // give combinations of lane7 and lane39: lane48 and lane73 both equal lane7 & ~lane39, and
        // lane137 and lane65 both equal lane39 & ~lane7, since x & ~(x & y) is x & ~y.
        state.lane7 = state.lane126 ^ state.lane7;
        state.lane126 = state.lane7 | state.lane39;
        state.lane48 = state.lane126 & ~state.lane39;
        state.lane73 = state.lane7 & ~state.lane39;
        state.lane141 = state.lane7 & state.lane39;
        state.lane137 = state.lane39 & ~state.lane141;
        state.lane65 = state.lane39 & ~state.lane7;
        state.lane138 = state.lane7 ^ state.lane39;
        // (lane42 | lane76) ^ lane76 reduces to lane42 & ~lane76; it is forced where lane124 is
        // set, XORed with lane153, and absorbed by lane21.
        state.lane110 = state.lane42 | state.lane76;
        state.lane110 = state.lane76 ^ state.lane110;
        state.lane110 = state.lane124 | state.lane110;
        state.lane110 = state.lane153 ^ state.lane110;
        state.lane21 = state.lane110 ^ state.lane21;
        // lane116 = lane124 | (lane58 ^ (lane116 & ~lane42)); lane58 here is the lane50-based
        // value, rewritten only once lane38 is known.
        state.lane116 &= ~state.lane42;
        state.lane116 = state.lane58 ^ state.lane116;
        state.lane116 = state.lane124 | state.lane116;
        // lane161 is finished from lane77, lane163 and lane124 and XORed with lane57, still its
        // incoming value. It then selects with lane11 and lane134: lane77 takes lane161 & lane11
        // and lane163 takes lane134 & ~(lane11 ^ lane161).
        state.lane77 = state.lane42 | state.lane77;
        state.lane77 = state.lane112 ^ state.lane77;
        state.lane161 = state.lane42 | state.lane161;
        state.lane161 = state.lane163 ^ state.lane161;
        state.lane161 &= ~state.lane124;
        state.lane161 = state.lane77 ^ state.lane161;
        state.lane161 ^= state.lane57;
        state.lane77 = state.lane161 & state.lane11;
        state.lane163 = state.lane11 ^ state.lane161;
        state.lane163 = state.lane134 & ~state.lane163;
        // lane69 is cleared where lane42 is set, XORed with lane104 (now lane109 ^ (lane34 |
        // lane104)), added to lane116, and absorbed by lane47.
        state.lane69 &= ~state.lane42;
        state.lane69 = state.lane104 ^ state.lane69;
        state.lane116 = state.lane69 ^ state.lane116;
        state.lane47 = state.lane116 ^ state.lane47;
        // lane116 = lane47 & ~lane39; lane69 = lane39 ^ (lane47 & ~lane39), which is lane39 |
        // lane47; lane104 = lane47 & lane39.
        state.lane116 = state.lane47 & ~state.lane39;
        state.lane69 = state.lane47 & ~state.lane39;
        state.lane69 = state.lane39 ^ state.lane69;
        state.lane104 = state.lane47 & state.lane39;
        // lane159 = lane156 ^ (lane3 | lane159) from incoming values; it is added to lane35 and
        // then lane147, which lane38 absorbs.
        state.lane159 = state.lane3 | state.lane159;
        state.lane159 = state.lane156 ^ state.lane159;
        state.lane35 = state.lane159 ^ state.lane35;
        state.lane147 = state.lane35 ^ state.lane147;
        state.lane38 = state.lane147 ^ state.lane38;
        // lane38 now pairs with lane30, lane46, lane54, lane132, lane56 and lane14. lane147 =
        // lane54 | (lane30 & ~lane38) and lane35 = lane30 & lane38 are early terms that later
        // absorb lane162 and lane167.
        state.lane147 = state.lane30 & ~state.lane38;
        state.lane147 = state.lane54 | state.lane147;
        state.lane35 = state.lane30 & state.lane38;
        // lane131 still holds lane30 & ~lane46 from the top of the method; it becomes lane54 &
        // (lane38 ^ lane131).
        state.lane131 = state.lane38 ^ state.lane131;
        state.lane131 = state.lane54 & state.lane131;
        // lane159 = lane38 ^ lane132 ^ lane14; lane156 = lane56 ^ lane38 is read by lane112 before
        // it is XORed with lane132.
        state.lane159 = state.lane38 ^ state.lane132;
        state.lane159 ^= state.lane14;
        state.lane156 = state.lane56 ^ state.lane38;
        state.lane112 = state.lane132 & ~state.lane156;
        state.lane156 ^= state.lane132;
        // lane38 ^ (lane132 & ~lane38) gives lane38 | lane132. Example per bit: lane38 = 0,
        // lane132 = 1 gives 0 ^ 1 = 1; lane38 = 1 gives 1 ^ 0 = 1.
        state.lane58 = state.lane132 & ~state.lane38;
        state.lane58 = state.lane38 ^ state.lane58;
        state.lane110 = state.lane14 & state.lane38;
        // lane153 = lane46 | lane38; lane76 and lane165 both take lane30 & ~lane153, and lane153
        // is read again when lane17 becomes lane153 ^ (lane30 & lane38).
        state.lane153 = state.lane46 | state.lane38;
        state.lane76 = state.lane30 & ~state.lane153;
        state.lane165 = state.lane30 & ~state.lane153;
        state.lane142 = state.lane132 & ~state.lane38;
        // lane17 = lane56 & ~lane38 drives lane130, lane169 and lane49; lane49 is lane17 ^
        // (lane132 & lane17), i.e. lane17 & ~lane132, then kept where lane14 is set and ORed with
        // lane30.
        state.lane17 = state.lane56 & ~state.lane38;
        state.lane130 = state.lane132 & state.lane17;
        state.lane130 = state.lane14 | state.lane130;
        state.lane169 = state.lane132 & ~state.lane17;
        state.lane49 = state.lane132 & state.lane17;
        state.lane49 = state.lane17 ^ state.lane49;
        state.lane49 = state.lane14 & state.lane49;
        state.lane49 = state.lane30 | state.lane49;
        // lane17 widens to lane38 | lane17, equal to lane38 | lane56, and feeds lane145 and
        // lane112 before being replaced with lane153 ^ (lane30 & lane38).
        state.lane17 = state.lane38 | state.lane17;
        state.lane145 = state.lane17 ^ state.lane132;
        state.lane145 = state.lane14 & state.lane145;
        state.lane112 = state.lane17 ^ state.lane112;
        state.lane17 = state.lane30 & state.lane38;
        state.lane17 = state.lane153 ^ state.lane17;
        // lane43 = lane38 ^ (lane30 & lane46 & lane38); lane52 = lane46 ^ lane38 is the pivot for
        // lane118, lane109 and lane71.
        state.lane43 = state.lane46 & state.lane38;
        state.lane43 = state.lane30 & state.lane43;
        state.lane43 = state.lane38 ^ state.lane43;
        state.lane52 = state.lane46 ^ state.lane38;
        state.lane118 = state.lane30 & state.lane52;
        state.lane118 = state.lane38 ^ state.lane118;
        // lane155 takes lane54 & ~lane118 before lane118 widens to lane54 | lane118.
        state.lane155 = state.lane54 & ~state.lane118;
        state.lane118 = state.lane54 | state.lane118;
        state.lane109 = state.lane30 & ~state.lane52;
        // lane128 and the narrowed lane109 both equal lane30 & ~lane52 & ~lane54; only lane109 is
        // then XORed with lane43.
        state.lane128 = state.lane109 & ~state.lane54;
        state.lane109 &= ~state.lane54;
        state.lane109 = state.lane43 ^ state.lane109;
        // lane43 is reused for lane46 & ~lane38; lane71 = lane38 | lane43 equals lane38 | lane46
        // and is read by lane66 and lane101 before lane71 is replaced.
        state.lane43 = state.lane46 & ~state.lane38;
        state.lane71 = state.lane38 | state.lane43;
        state.lane66 = state.lane30 & state.lane71;
        // lane101 and lane67 still hold lane30 & ~lane46 and lane30 & lane46 from the top; each
        // absorbs a lane38-dependent term here.
        state.lane101 = state.lane71 ^ state.lane101;
        state.lane71 = state.lane30 & ~state.lane43;
        state.lane71 = state.lane52 ^ state.lane71;
        state.lane67 = state.lane43 ^ state.lane67;
        // lane52 takes lane67 & ~lane54, XORed with lane71, before lane67 is XORed with lane54.
        state.lane52 = state.lane67 & ~state.lane54;
        state.lane52 = state.lane71 ^ state.lane52;
        state.lane67 ^= state.lane54;
        // lane165 (lane30 & ~(lane46 | lane38)) absorbs lane43; lane71 takes lane165 & ~lane54
        // before lane165 itself is cleared where lane54 is set.
        state.lane165 = state.lane43 ^ state.lane165;
        state.lane71 = state.lane165 & ~state.lane54;
        state.lane71 = state.lane17 ^ state.lane71;
        state.lane165 &= ~state.lane54;
        // lane17 and lane43 both take lane30 & ~lane43 with lane43 still lane46 & ~lane38; lane17
        // must read it first because lane43 is overwritten next. lane43 then ends as lane101 ^
        // (lane54 | (lane153 ^ that)).
        state.lane17 = state.lane30 & ~state.lane43;
        state.lane43 = state.lane30 & ~state.lane43;
        state.lane43 = state.lane153 ^ state.lane43;
        state.lane43 = state.lane54 | state.lane43;
        state.lane43 = state.lane101 ^ state.lane43;
        // lane153 is reused for lane38 & ~lane46, so lane167 = lane38 & ~lane153 is lane38 &
        // lane46. lane167 is shared by lane162, lane118 and lane35, and lane162 passes it on to
        // lane152 and lane147.
        state.lane153 = state.lane38 & ~state.lane46;
        state.lane167 = state.lane38 & ~state.lane153;
        state.lane162 = state.lane167 ^ state.lane162;
        state.lane152 = state.lane162 ^ state.lane152;
        state.lane147 = state.lane162 ^ state.lane147;
        state.lane118 = state.lane167 ^ state.lane118;
        state.lane35 = state.lane167 ^ state.lane35;
        // lane155 takes lane35 before lane35 is ORed with lane54; the order decides which form
        // each lane receives.
        state.lane155 = state.lane35 ^ state.lane155;
        state.lane35 = state.lane54 | state.lane35;
        // lane66 (lane30 & (lane38 | lane46)) absorbs lane153 and goes into lane128 before being
        // rebuilt as lane76 ^ (lane30 & lane153 & ~lane54).
        state.lane66 = state.lane153 ^ state.lane66;
        state.lane128 = state.lane66 ^ state.lane128;
        state.lane66 = state.lane30 & state.lane153;
        state.lane66 &= ~state.lane54;
        state.lane66 = state.lane76 ^ state.lane66;
        // lane17 (lane30 & ~lane43 from above) absorbs lane153 and is added to both lane165 and
        // lane131; lane17 is then rebuilt as lane101 ^ (lane54 & ~(lane38 | lane30)).
        state.lane17 = state.lane153 ^ state.lane17;
        state.lane165 = state.lane17 ^ state.lane165;
        state.lane131 = state.lane17 ^ state.lane131;
        state.lane17 = state.lane30 & ~state.lane38;
        state.lane17 = state.lane38 ^ state.lane17;
        state.lane17 = state.lane54 & ~state.lane17;
        state.lane17 = state.lane101 ^ state.lane17;
        // lane101 switches to lane56 & lane38 after its last read in the previous form; it feeds
        // lane153, lane99 and lane169, and lane99's incoming value is read here.
        state.lane101 = state.lane56 & state.lane38;
        state.lane153 = state.lane132 & state.lane101;
        state.lane99 = state.lane101 ^ state.lane99;
        state.lane99 &= ~state.lane14;
        state.lane99 = state.lane112 ^ state.lane99;
        state.lane99 &= ~state.lane30;
        state.lane169 = state.lane101 ^ state.lane169;
        state.lane169 &= ~state.lane30;
        // lane101 becomes lane38 | lane56; lane142 (lane132 & ~lane38) absorbs it, is forced where
        // lane14 is set and XORed with lane58, which is lane38 | lane132.
        state.lane101 = state.lane38 | state.lane56;
        state.lane142 = state.lane101 ^ state.lane142;
        state.lane142 |= state.lane14;
        state.lane142 = state.lane58 ^ state.lane142;
        state.lane112 = state.lane101 | state.lane30;
        state.lane112 = state.lane153 ^ state.lane112;
        // lane22 masks lane112 and lane169 in opposite ways: lane112 is cleared where lane22 is
        // set, while lane169 is forced to one there.
        state.lane112 &= ~state.lane22;
        // lane153 = lane38 & ~lane56 is read by lane76 and lane145, both lane132 & ~lane153, and
        // once more by lane112 before lane153 is reused.
        state.lane153 = state.lane38 & ~state.lane56;
        state.lane76 = state.lane132 & ~state.lane153;
        state.lane76 = state.lane101 ^ state.lane76;
        state.lane169 = state.lane76 ^ state.lane169;
        state.lane169 |= state.lane22;
        state.lane145 = state.lane76 ^ state.lane145;
        state.lane49 = state.lane145 ^ state.lane49;
        state.lane145 = state.lane132 & ~state.lane153;
        // lane76 takes lane14 & ~lane145 before lane145 is cleared where lane14 is set; both then
        // merge into lane76, lane112 and finally lane29.
        state.lane76 = state.lane14 & ~state.lane145;
        state.lane76 = state.lane58 ^ state.lane76;
        state.lane76 &= ~state.lane30;
        state.lane145 &= ~state.lane14;
        state.lane145 = state.lane156 ^ state.lane145;
        state.lane76 = state.lane145 ^ state.lane76;
        state.lane112 = state.lane76 ^ state.lane112;
        state.lane29 = state.lane112 ^ state.lane29;
        // lane112 is rebuilt as lane22 | (lane107 ^ (lane30 | (lane132 & lane153))); lane107 here
        // is lane56 ^ (lane107 & ~lane14) from above.
        state.lane112 = state.lane132 & state.lane153;
        state.lane112 = state.lane30 | state.lane112;
        state.lane112 = state.lane107 ^ state.lane112;
        state.lane112 = state.lane22 | state.lane112;
        // lane153 = lane56 ^ (lane132 & lane153) is read by lane107 and lane110; lane107 then
        // becomes lane159 ^ (lane30 | (lane56 ^ (lane14 & ~lane153))).
        state.lane153 = state.lane132 & state.lane153;
        state.lane153 = state.lane56 ^ state.lane153;
        state.lane107 = state.lane14 & ~state.lane153;
        state.lane107 = state.lane56 ^ state.lane107;
        state.lane107 = state.lane30 | state.lane107;
        state.lane107 = state.lane159 ^ state.lane107;
        state.lane112 = state.lane107 ^ state.lane112;
        // lane96 is still its incoming value here, replaced only further down. This lane112 is the
        // mask for the lane117 block below.
        state.lane112 ^= state.lane96;
        // lane110 (lane14 & lane38) absorbs lane153, is cleared where lane30 is set, XORed with
        // lane142, forced where lane22 is set and XORed with lane49 before lane55 absorbs it.
        state.lane110 = state.lane153 ^ state.lane110;
        state.lane110 &= ~state.lane30;
        state.lane110 = state.lane142 ^ state.lane110;
        state.lane110 = state.lane22 | state.lane110;
        state.lane110 = state.lane49 ^ state.lane110;
        state.lane55 = state.lane110 ^ state.lane55;
        // lane110 is reused for lane63 | (lane47 & ~lane55), with lane63 as updated in the lane36
        // block.
        state.lane110 = state.lane47 & ~state.lane55;
        state.lane110 = state.lane63 | state.lane110;
        // lane49 = lane56 ^ (lane132 & ~lane38) goes through lane130, lane99 and lane169 into
        // lane51; lane169 is then reused for lane33 | lane51.
        state.lane49 = state.lane132 & ~state.lane38;
        state.lane49 = state.lane56 ^ state.lane49;
        state.lane130 = state.lane49 ^ state.lane130;
        state.lane99 = state.lane130 ^ state.lane99;
        state.lane169 = state.lane99 ^ state.lane169;
        state.lane51 = state.lane169 ^ state.lane51;
        state.lane169 = state.lane33 | state.lane51;
        // lane91 is replaced by lane3 & ~lane91 after its read in the lane110 step above; lane59
        // takes it, is forced where lane129 is set, XORed with lane160, and absorbed by lane24.
        state.lane91 = state.lane3 & ~state.lane91;
        state.lane59 = state.lane91 ^ state.lane59;
        state.lane59 = state.lane129 | state.lane59;
        state.lane59 = state.lane160 ^ state.lane59;
        state.lane24 = state.lane59 ^ state.lane24;
        // lane24 now selects among lanes built from lane32: each of lane103, lane125, lane80,
        // lane13, lane106, lane111, lane92, lane93 and lane151 is replaced by lane24 & x or lane24
        // & ~x, most then XORed with a partner and cleared or forced by lane2.
        state.lane103 = state.lane24 & ~state.lane103;
        state.lane103 = state.lane1 ^ state.lane103;
        state.lane125 = state.lane24 & state.lane125;
        state.lane125 = state.lane64 ^ state.lane125;
        state.lane80 = state.lane24 & ~state.lane80;
        state.lane80 = state.lane27 ^ state.lane80;
        state.lane80 = state.lane2 | state.lane80;
        state.lane80 = state.lane125 ^ state.lane80;
        // lane89 absorbs lane80; lane89 was read as a mask on lane111 at its previous value near
        // the top.
        state.lane89 = state.lane80 ^ state.lane89;
        state.lane13 = state.lane24 & state.lane13;
        state.lane13 = state.lane143 ^ state.lane13;
        state.lane13 &= ~state.lane2;
        state.lane106 = state.lane24 & state.lane106;
        state.lane106 = state.lane111 ^ state.lane106;
        state.lane106 = state.lane2 | state.lane106;
        // lane111 = lane103 ^ ((lane78 ^ (lane24 & ~lane78)) & ~lane2), where the inner XOR is
        // lane78 | lane24; lane15 absorbs it.
        state.lane111 = state.lane24 & ~state.lane78;
        state.lane111 = state.lane78 ^ state.lane111;
        state.lane111 &= ~state.lane2;
        state.lane111 = state.lane103 ^ state.lane111;
        state.lane15 = state.lane111 ^ state.lane15;
        // lane111 and lane103 read the new lane15 as lane15 & ~lane39 and lane138 ^ lane15, with
        // lane138 = lane7 ^ lane39 from above.
        state.lane111 = state.lane15 & ~state.lane39;
        state.lane103 = state.lane138 ^ state.lane15;
        // lane92 is only masked by lane24; lane93 and lane106 cascade into lane19.
        state.lane92 = state.lane24 & state.lane92;
        state.lane93 = state.lane24 & ~state.lane93;
        state.lane93 = state.lane90 ^ state.lane93;
        state.lane106 = state.lane93 ^ state.lane106;
        state.lane19 = state.lane106 ^ state.lane19;
        // lane151, lane13 and lane37 cascade; lane37 then pairs with lane29, lane21 and lane53.
        state.lane151 = state.lane24 & ~state.lane151;
        state.lane151 = state.lane150 ^ state.lane151;
        state.lane13 = state.lane151 ^ state.lane13;
        state.lane37 = state.lane13 ^ state.lane37;
        // lane151, lane90 and lane125 all get lane21 | lane37; lane143 = lane37 & ~lane78 with
        // lane78 = lane37 & ~lane29 reduces to lane37 & lane29, the same as lane106, and lane1 =
        // lane37 | (lane29 & ~lane37) is lane37 | lane29, the same as lane27.
        state.lane13 = state.lane29 ^ state.lane37;
        state.lane151 = state.lane21 | state.lane37;
        state.lane150 = state.lane37 & ~state.lane21;
        state.lane106 = state.lane29 & state.lane37;
        state.lane93 = state.lane53 & state.lane106;
        state.lane90 = state.lane21 | state.lane37;
        state.lane78 = state.lane37 & ~state.lane29;
        state.lane143 = state.lane37 & ~state.lane78;
        state.lane80 = state.lane53 & state.lane37;
        state.lane125 = state.lane21 | state.lane37;
        state.lane27 = state.lane29 | state.lane37;
        state.lane64 = state.lane29 & ~state.lane37;
        state.lane1 = state.lane37 | state.lane64;
        // lane85 = lane82 ^ (lane129 | (lane79 ^ (lane154 & lane3 & ~lane85))), with lane79 =
        // lane3 & ~lane79 from above and lane85's incoming value; lane44 absorbs it.
        state.lane85 = state.lane3 & ~state.lane85;
        state.lane85 &= state.lane154;
        state.lane85 = state.lane79 ^ state.lane85;
        state.lane85 = state.lane129 | state.lane85;
        state.lane85 = state.lane82 ^ state.lane85;
        state.lane44 = state.lane85 ^ state.lane44;
        // lane117 is lane44 & ~lane117 with lane117 the lane132-masked value from the lane36
        // block; after XOR with lane94 and lane3 it pairs with lane11, lane161, lane134 and
        // lane112.
        state.lane117 = state.lane44 & ~state.lane117;
        state.lane117 = state.lane94 ^ state.lane117;
        state.lane117 ^= state.lane3;
        // lane94 = lane117 | lane11 is read by lane85, lane82, lane79, lane59, lane160 and lane130
        // before being reused as lane11 & ~lane117.
        state.lane94 = state.lane117 | state.lane11;
        state.lane85 = state.lane161 & ~state.lane94;
        state.lane82 = state.lane94 & ~state.lane134;
        state.lane79 = state.lane94 ^ state.lane161;
        state.lane79 &= state.lane134;
        state.lane59 = state.lane161 & state.lane94;
        state.lane59 = state.lane134 & ~state.lane59;
        state.lane59 = state.lane161 ^ state.lane59;
        // lane160 = lane94 & ~lane11, which is lane117 & ~lane11; lane91 and lane99 both start
        // from lane161 & ~lane160.
        state.lane160 = state.lane94 & ~state.lane11;
        state.lane91 = state.lane161 & ~state.lane160;
        state.lane91 = state.lane117 ^ state.lane91;
        state.lane91 &= state.lane134;
        state.lane99 = state.lane161 & ~state.lane160;
        state.lane85 = state.lane160 ^ state.lane85;
        state.lane85 = state.lane134 & ~state.lane85;
        state.lane160 = state.lane161 & ~state.lane94;
        state.lane130 = state.lane161 & state.lane117;
        state.lane130 = state.lane94 ^ state.lane130;
        state.lane94 = state.lane11 & ~state.lane117;
        state.lane49 = state.lane161 & ~state.lane117;
        state.lane49 = state.lane11 ^ state.lane49;
        state.lane49 = state.lane134 & ~state.lane49;
        state.lane142 = state.lane117 & state.lane134;
        // lane153 = lane117 & lane11 is shared: lane107 takes lane134 & ~(lane161 & lane153),
        // lane159 takes lane11 & ~lane153, and lane160 is later reused as lane153 ^ lane161.
        state.lane153 = state.lane117 & state.lane11;
        state.lane107 = state.lane161 & state.lane153;
        state.lane107 = state.lane134 & ~state.lane107;
        state.lane159 = state.lane11 & ~state.lane153;
        // lane76 ends as lane160 ^ (lane112 & ~(lane130 ^ (lane134 & ~lane159))), with lane160 =
        // lane161 ^ (lane134 | (lane159 ^ lane160)).
        state.lane76 = state.lane134 & ~state.lane159;
        state.lane76 = state.lane130 ^ state.lane76;
        state.lane76 = state.lane112 & ~state.lane76;
        state.lane160 = state.lane159 ^ state.lane160;
        state.lane160 = state.lane134 | state.lane160;
        state.lane160 = state.lane161 ^ state.lane160;
        state.lane76 = state.lane160 ^ state.lane76;
        // lane160 is reused for lane153 ^ lane161; lane159 takes lane112 & (lane11 ^ (lane160 &
        // lane134)) and lane82 absorbs lane160.
        state.lane160 = state.lane153 ^ state.lane161;
        state.lane159 = state.lane160 & state.lane134;
        state.lane159 = state.lane11 ^ state.lane159;
        state.lane159 = state.lane112 & state.lane159;
        state.lane82 = state.lane160 ^ state.lane82;
        // lane99 (lane161 & ~lane160 from above) absorbs lane153 and is added to lane163 before
        // being reused for lane161 & ~lane117.
        state.lane99 = state.lane153 ^ state.lane99;
        state.lane163 = state.lane99 ^ state.lane163;
        state.lane99 = state.lane161 & ~state.lane117;
        state.lane79 = state.lane99 ^ state.lane79;
        state.lane79 = state.lane112 & ~state.lane79;
        state.lane79 = state.lane59 ^ state.lane79;
        // lane59 = lane161 & lane117 & lane134 is added to lane159, then lane59 becomes lane112 &
        // ~lane59.
        state.lane59 = state.lane161 & state.lane117;
        state.lane59 &= state.lane134;
        state.lane159 = state.lane59 ^ state.lane159;
        state.lane59 = state.lane112 & ~state.lane59;
        // lane99 = lane117 & ~lane11 feeds lane49; then lane99 narrows to lane161 & lane99 and
        // absorbs lane153, and lane163 and lane142 both read that form.
        state.lane99 = state.lane117 & ~state.lane11;
        state.lane49 = state.lane99 ^ state.lane49;
        state.lane49 = state.lane112 & state.lane49;
        state.lane49 = state.lane163 ^ state.lane49;
        state.lane99 = state.lane161 & state.lane99;
        state.lane99 = state.lane153 ^ state.lane99;
        state.lane163 = state.lane134 | state.lane99;
        state.lane163 = state.lane112 & ~state.lane163;
        state.lane163 = state.lane82 ^ state.lane163;
        state.lane142 = state.lane99 ^ state.lane142;
        state.lane142 = state.lane112 & ~state.lane142;
        // lane99 switches to lane117 ^ lane11: lane77 absorbs it and passes it through lane107 to
        // lane59, and lane107 and lane99 are rebuilt from lane161 & lane99 and lane161 & ~lane99.
        state.lane99 = state.lane117 ^ state.lane11;
        state.lane77 = state.lane99 ^ state.lane77;
        state.lane107 = state.lane77 ^ state.lane107;
        state.lane59 = state.lane107 ^ state.lane59;
        state.lane107 = state.lane161 & state.lane99;
        state.lane107 = state.lane153 ^ state.lane107;
        state.lane91 = state.lane107 ^ state.lane91;
        state.lane91 ^= state.lane112;
        state.lane99 = state.lane161 & ~state.lane99;
        state.lane99 = state.lane94 ^ state.lane99;
        state.lane85 = state.lane99 ^ state.lane85;
        state.lane142 = state.lane85 ^ state.lane142;
        // lane100 is narrowed by lane44 and XORed with lane114 before lane5 absorbs it; lane5 then
        // pairs with lane33 and lane51 through this block.
        state.lane100 &= state.lane44;
        state.lane100 = state.lane114 ^ state.lane100;
        state.lane5 = state.lane100 ^ state.lane5;
        // lane85 = lane5 ^ lane51; lane94 = (lane33 | lane85) ^ lane85 reduces to lane33 &
        // ~lane85, while lane99 keeps the plain OR.
        state.lane100 = state.lane5 & ~state.lane33;
        state.lane114 = state.lane33 | state.lane5;
        state.lane85 = state.lane5 ^ state.lane51;
        state.lane99 = state.lane33 | state.lane85;
        state.lane94 = state.lane33 | state.lane85;
        state.lane94 = state.lane85 ^ state.lane94;
        state.lane107 = state.lane85 ^ state.lane33;
        state.lane100 = state.lane85 ^ state.lane100;
        // lane85 is reused for lane51 & ~lane5; lane153 = lane85 ^ (lane85 & ~lane33) reduces to
        // lane85 & lane33. Example per bit: lane51 = 1, lane5 = 0, lane33 = 1 gives lane85 = 1 and
        // lane153 = 1 ^ 0 = 1.
        state.lane85 = state.lane51 & ~state.lane5;
        state.lane153 = state.lane85 & ~state.lane33;
        state.lane153 = state.lane85 ^ state.lane153;
        state.lane77 = state.lane5 & ~state.lane51;
        state.lane82 = state.lane77 & ~state.lane33;
        // lane160 = lane5 & lane51 and lane130 = lane51 & ~lane160, which is lane51 & ~lane5;
        // three lanes then XOR lane33 | lane130 with lane160, lane130 or lane5, so lane156 comes
        // out as lane33 & ~lane130.
        state.lane160 = state.lane5 & state.lane51;
        state.lane130 = state.lane51 & ~state.lane160;
        state.lane145 = state.lane33 | state.lane130;
        state.lane145 = state.lane160 ^ state.lane145;
        state.lane156 = state.lane33 | state.lane130;
        state.lane156 = state.lane130 ^ state.lane156;
        state.lane58 = state.lane33 | state.lane130;
        state.lane58 = state.lane5 ^ state.lane58;
        state.lane101 = state.lane160 ^ state.lane33;
        state.lane167 = state.lane160 & ~state.lane33;
        // lane162 = lane51 | lane5 is read by lane28, lane130, lane72, lane169, lane158, lane99
        // and lane77 before being rebuilt as lane85 ^ (lane5 & ~lane33); lane130 becomes lane33 &
        // ~lane162 and lane158 = lane162 & ~lane51 equals lane5 & ~lane51.
        state.lane162 = state.lane51 | state.lane5;
        state.lane28 = state.lane162 & ~state.lane33;
        state.lane28 = state.lane130 ^ state.lane28;
        state.lane130 = state.lane33 | state.lane162;
        state.lane130 = state.lane162 ^ state.lane130;
        state.lane72 = state.lane162 & ~state.lane33;
        state.lane72 = state.lane160 ^ state.lane72;
        state.lane169 = state.lane162 ^ state.lane169;
        state.lane158 = state.lane162 & ~state.lane51;
        state.lane123 = state.lane33 | state.lane158;
        state.lane123 = state.lane51 ^ state.lane123;
        state.lane158 = state.lane33 | state.lane158;
        state.lane158 = state.lane77 ^ state.lane158;
        state.lane99 = state.lane162 ^ state.lane99;
        state.lane77 = state.lane5 & ~state.lane33;
        state.lane77 = state.lane162 ^ state.lane77;
        state.lane162 = state.lane5 & ~state.lane33;
        state.lane162 = state.lane85 ^ state.lane162;
        // lane157 and lane81 are finished with lane44 and absorbed by lane23 and lane115; the
        // earlier selections on lane23 all used its previous value.
        state.lane157 = state.lane44 & state.lane157;
        state.lane157 = state.lane148 ^ state.lane157;
        state.lane23 = state.lane157 ^ state.lane23;
        state.lane81 = state.lane44 & ~state.lane81;
        state.lane81 = state.lane88 ^ state.lane81;
        state.lane115 = state.lane81 ^ state.lane115;
        // lane115 now pairs with lane134: lane88 = lane115 & ~(lane115 & ~lane134) and lane157
        // both equal lane115 & lane134, and lane85 = (lane134 & ~lane115) | lane115 and lane70
        // both equal lane134 | lane115.
        state.lane81 = state.lane115 & ~state.lane134;
        state.lane88 = state.lane115 & ~state.lane81;
        state.lane157 = state.lane115 & state.lane134;
        state.lane148 = state.lane134 & ~state.lane115;
        state.lane85 = state.lane148 | state.lane115;
        state.lane70 = state.lane134 | state.lane115;
        // lane139 = lane89 & lane115 uses lane89 as updated from lane80 above.
        state.lane139 = state.lane89 & state.lane115;
        // lane96 is rewritten here, after every read of its incoming value; the chain through
        // lane133, lane41, lane98, lane57 and lane68 feeds lane0.
        state.lane96 = state.lane3 & ~state.lane96;
        state.lane96 = state.lane133 ^ state.lane96;
        state.lane96 = state.lane41 & ~state.lane96;
        state.lane96 = state.lane98 ^ state.lane96;
        state.lane96 = state.lane57 & state.lane96;
        state.lane96 = state.lane68 ^ state.lane96;
        state.lane0 = state.lane96 ^ state.lane0;
        // lane0 selects among the lane38-based lanes: lane71, lane66 and lane43 are ORed with
        // lane0 and lane128 and lane118 are cleared where it is set before an XOR with a partner;
        // lane62 then masks lane128 and lane118.
        state.lane71 = state.lane0 | state.lane71;
        state.lane71 = state.lane67 ^ state.lane71;
        state.lane66 = state.lane0 | state.lane66;
        state.lane66 = state.lane147 ^ state.lane66;
        state.lane128 &= ~state.lane0;
        state.lane128 = state.lane152 ^ state.lane128;
        state.lane128 &= state.lane62;
        state.lane43 = state.lane0 | state.lane43;
        state.lane43 = state.lane165 ^ state.lane43;
        state.lane128 = state.lane43 ^ state.lane128;
        // lane121 absorbs lane128; lane128 is then reused for lane0 & ~lane32, the first of the
        // lane0, lane32, lane16 and lane8 combinations that close the method.
        state.lane121 = state.lane128 ^ state.lane121;
        state.lane128 = state.lane0 & ~state.lane32;
        // lane43 = lane32 | (lane0 & ~lane32) is lane32 | lane0; it becomes lane0 ^ (lane16 &
        // that) and is read by lane102 and, at the end, by lane133.
        state.lane43 = state.lane32 | state.lane128;
        state.lane43 = state.lane16 & state.lane43;
        state.lane43 = state.lane0 ^ state.lane43;
        state.lane102 = state.lane43 ^ state.lane102;
        state.lane102 = state.lane24 & state.lane102;
        // lane165 and lane147 both read lane16 & lane128; lane147 = lane128 ^ that reduces to
        // lane128 & ~lane16, i.e. lane0 & ~lane32 & ~lane16.
        state.lane165 = state.lane16 & state.lane128;
        state.lane152 = state.lane8 & ~state.lane128;
        state.lane147 = state.lane16 & state.lane128;
        state.lane147 = state.lane128 ^ state.lane147;
        state.lane118 &= ~state.lane0;
        state.lane118 = state.lane164 ^ state.lane118;
        state.lane118 = state.lane62 & ~state.lane118;
        // lane164 = lane0 | lane32 is read by lane128 and lane144 before it absorbs lane16 and is
        // masked by lane8; lane144 here is lane16 & lane32 from above.
        state.lane164 = state.lane0 | state.lane32;
        state.lane128 = state.lane16 & ~state.lane164;
        // lane166 (lane8 & ~lane32) absorbs lane128 and goes through lane92 into lane62 & ~lane92.
        state.lane166 = state.lane128 ^ state.lane166;
        state.lane92 = state.lane166 ^ state.lane92;
        state.lane92 = state.lane62 & ~state.lane92;
        state.lane144 = state.lane164 ^ state.lane144;
        state.lane144 = state.lane8 & ~state.lane144;
        state.lane164 ^= state.lane16;
        state.lane164 = state.lane8 & ~state.lane164;
        // lane166 is reused for lane32 & ~lane0; lane67 = lane32 & ~lane166 reduces to lane32 &
        // lane0 and is added to lane86 (lane16 & lane32), and lane96 takes lane16 & lane166.
        state.lane166 = state.lane32 & ~state.lane0;
        state.lane67 = state.lane32 & ~state.lane166;
        state.lane86 = state.lane67 ^ state.lane86;
        state.lane96 = state.lane16 & state.lane166;
        // lane166 ^= lane16 is read by lane68 and lane152 before lane166 is cleared where lane8 is
        // set and rebuilt as lane24 & (lane128 ^ that).
        state.lane166 ^= state.lane16;
        state.lane68 = state.lane166 & ~state.lane8;
        state.lane68 = state.lane24 & ~state.lane68;
        state.lane152 = state.lane166 ^ state.lane152;
        state.lane166 &= ~state.lane8;
        state.lane166 = state.lane128 ^ state.lane166;
        state.lane166 = state.lane24 & state.lane166;
        // lane57 = lane0 ^ (lane16 & lane0) reduces to lane0 & ~lane16; lane133 ends as lane43 ^
        // (lane8 & (lane0 ^ lane32 ^ lane16)), and lane98 keeps lane0 ^ lane32.
        state.lane57 = state.lane16 & state.lane0;
        state.lane57 = state.lane0 ^ state.lane57;
        state.lane98 = state.lane0 ^ state.lane32;
        state.lane133 = state.lane98 ^ state.lane16;
        state.lane133 &= state.lane8;
        state.lane133 = state.lane43 ^ state.lane133;
    }

}
