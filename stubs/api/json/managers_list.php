<?php // Stand-in for the school's API: list of school managers.
require __DIR__ . '/../common.php';
reply(['result' => load('managers.json')]);
