<?php // Stand-in for the school's PHP API: shared helpers (data folder, JSON I/O).
define('DATA', getenv('SCHOOL_API_DATA'));
if (!is_dir(DATA)) mkdir(DATA, 0777, true);

function load($name) {
    $f = DATA . '/' . $name;
    return is_file($f) ? json_decode(file_get_contents($f), true) : [];
}

function save($name, $data) {
    file_put_contents(DATA . '/' . $name, json_encode($data, JSON_UNESCAPED_UNICODE | JSON_PRETTY_PRINT), LOCK_EX);
}

function body() {
    $b = json_decode(file_get_contents('php://input'), true);
    return is_array($b) ? $b : [];
}

function reply($data) {
    header('Content-Type: application/json');
    echo json_encode($data, JSON_UNESCAPED_UNICODE);
    exit;
}
