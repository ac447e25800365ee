/*
 * Maps a path string to an integer type code by testing it against a fixed chain of literal checks
 * and PathUtils predicates, where the first branch that matches decides the code. remapType then
 * swaps a few of those codes for alternate ids and passes every other code through unchanged.
 */
package controlfile;

import com.manager.explorer.util.PathUtils;

/**
 * Classifies a path string into a numeric path type.
 */
public class PathClassifier {

    public static int classifyPath(String path) {
        // 39 is the default, and it survives only when no branch matches, which happens only when
        // the final test finds isType39Path or isType39AltPath true.
        int r = 39;
        // Order matters throughout: a path that satisfies several predicates gets the code of the
        // earliest matching branch.
        if ("#home_page#".equals(path)) {
            r = 25;
        } else if ("filesend://".equals(path)) {
            r = 38;
        } else if ((PathUtils.isType2Path(path) || PathUtils.isType2AltPath(path)) && PathUtils.isRootPath(path)) {
            r = 2;
        } else if (PathUtils.isType1Path(path) && PathUtils.isRootPath(path)) {
            r = 1;
        } else if (PathUtils.isType3Path(path) && PathUtils.isRootPath(path)) {
            r = 3;
        } else if (PathUtils.isType6Path(path)) {
            r = 6;
        } else if (PathUtils.isType7Path(path)) {
            r = 7;
        } else if (PathUtils.isType5Path(path)) {
            r = 5;
        } else if (PathUtils.isType8Path(path)) {
            r = 8;
        } else if (PathUtils.isType4Path(path)) {
            r = 4;
        } else if (PathUtils.isType9Path(path) || PathUtils.isType9AltPath(path)) {
            r = 9;
        } else if (PathUtils.isType14Path(path)) {
            r = 14;
        } else if (PathUtils.isType15Path(path)) {
            r = 15;
        } else if (path == null || path.equals("New")) {
            r = -1;
        } else if (PathUtils.isType16Path(path) && !PathUtils.isType9AltPath(path)) {
            // Within type 16, paths that are also type 24 get 24.
            r = PathUtils.isType24Path(path) ? 24 : 16;
        } else if (PathUtils.isType17Path(path)) {
            r = 17;
        } else if (PathUtils.isType37Path(path)) {
            r = 37;
        } else if (PathUtils.isType18Path(path)) {
            r = 18;
        } else if (PathUtils.isType20Path(path) || path.contains("PCS_DRIVE_Js1a7M5e_9yAcTvFX")) {
            r = 20;
        } else if (PathUtils.isType21Path(path)) {
            r = 21;
        } else if (PathUtils.isType22Path(path)) {
            r = 22;
        } else if (PathUtils.isType23Path(path) || PathUtils.isType23AltPath(path)) {
            r = 23;
        } else if (PathUtils.isType26Path(path)
                || (PathUtils.hasWrappedPath(path) && PathUtils.isType26Path(PathUtils.unwrapPath(path)))) {
            r = 26;
        } else if (PathUtils.isType27Path(path)) {
            r = 27;
        } else if (PathUtils.isType28GroupPath(path)) {
            // Within the type-28 group, root gives 28; otherwise type 30 gives 30, a type-0 sub
            // path gives 0, and anything else gives 31.
            r = PathUtils.isRootPath(path) ? 28
                    : (PathUtils.isType30Path(path) ? 30 : (PathUtils.isType0SubPath(path) ? 0 : 31));
        } else if (PathUtils.isType32Path(path)) {
            r = 32;
        } else if (PathUtils.isType33Path(path)) {
            r = 33;
        } else if (PathUtils.isType34Path(path)) {
            r = 34;
        } else if (PathUtils.isType35Path(path)) {
            r = 35;
        } else if (PathUtils.isType36Path(path)) {
            r = 36;
        } else if (!PathUtils.isType39Path(path) && !PathUtils.isType39AltPath(path)) {
            // A path still unmatched here gets 0 unless it is type 39 in either form, in which
            // case it keeps the default 39.
            r = 0;
        }
        return r;
    }

    /**
     * Maps types 1-4 and 28 to their alternate ids; other types are returned unchanged.
     *
     * @param type Result from classifyPath
     * @return Remapped type
     */
    public static final int remapType(int type) {
        // For example, a classifyPath result of 2 becomes 11 and 28 becomes 29, while -1, 0 and 39
        // come back unchanged.
        switch (type) {
            case 28:
                return 29;
            case 1:
                return 10;
            case 2:
                return 11;
            case 3:
                return 12;
            case 4:
                return 13;
            default:
                return type;
        }
    }
}
